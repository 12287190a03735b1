/*
 * Drives PushManager against FakeApi: each test scripts an answer, runs a call through await, and
 * checks the request line sent and the values handed to the callback. A registration without a
 * user is held as a pending token instead of being sent, and only a later successful registration
 * clears it. Setters are checked for their PUT bodies and range checks, getters for the defaults
 * they fall back to when the answer lacks or garbles a field.
 */
package com.sendbird.android.internal.user

import com.sendbird.android.FakeApi
import com.sendbird.android.SendbirdChat.PushTriggerOption
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.push.PushTokenRegistrationStatus
import com.sendbird.android.push.PushTokenType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PushManagerTest {
    private val api = FakeApi()
    private val push = PushManager(api.context)

    @AfterEach
    fun close() = api.close()

    private fun FakeApi.Call.line() = "$method $path $body".trim()

    /**
     * The three flags go out as is_unique, always_push and is_internal, in that order.
     */
    private fun register(user: com.sendbird.android.user.User?, token: String) = api.await { done ->
        push.registerPushToken(user, PushTokenType.FCM, token, true, false, false) { status, e -> done(status to e) }
    }

    @Test
    fun registerPushTokenPostsTheTokenAndSucceeds() {
        assertEquals(PushTokenRegistrationStatus.SUCCESS to null, register(api.me, "t"))
        // An FCM token is posted under the gcm path segment.
        assertEquals("""POST /v3/users/me/push/gcm {"token":"t","is_unique":true,"always_push":false,"is_internal":false}""",
            api.call().line())
    }

    @Test
    fun aTokenWithoutUserIsPendingUntilARegistrationSucceeds() {
        // Without a user nothing is sent; the token is kept and the status is PENDING.
        assertEquals(PushTokenRegistrationStatus.PENDING to null, register(null, "t"))
        assertEquals("t", push.pendingPushToken)
        assertTrue(api.calls.isEmpty())
        api.status = 500
        api.answer = """{"error":true,"message":"down","code":500100}"""
        // A failed registration with a user reports ERROR with the server's code and leaves the
        // pending token in place.
        val (status, e) = register(api.me, "u")
        assertEquals(PushTokenRegistrationStatus.ERROR to 500100, status to e!!.code)
        assertEquals("t", push.pendingPushToken)
        api.status = 200
        api.answer = "{}"
        // Any successful registration clears the pending token, even one for another token (u
        // rather than t).
        register(api.me, "u")
        assertNull(push.pendingPushToken)
    }

    @Test
    fun completionCallsSendTheirRequestAndEndWithoutError() {
        // HMS maps to the huawei path segment, and the token itself goes into the path;
        // do-not-disturb from 23:59 to 0:00 is accepted, the edge values inside the allowed
        // ranges.
        val cases = listOf<Pair<(CompletionHandler) -> Unit, String>>(
            { h: CompletionHandler -> push.unregisterPushToken(api.me, PushTokenType.HMS, "t", h) } to
                "DELETE /v3/users/me/push/huawei/t",
            { h: CompletionHandler -> push.unregisterAllPushTokens(api.me, h) } to "DELETE /v3/users/me/push",
            { h: CompletionHandler -> push.setDoNotDisturb(api.me, true, 23, 59, 0, 0, "UTC", h) } to
                """PUT /v3/users/me/push_preference {"do_not_disturb":true,"start_hour":23,"start_min":59,""" +
                """"end_hour":0,"end_min":0,"timezone":"UTC"}""",
            { h: CompletionHandler -> push.setSnoozePeriod(api.me, true, 1, 2, h) } to
                """PUT /v3/users/me/push_preference {"snooze_enabled":true,"snooze_start_ts":1,"snooze_end_ts":2}""",
            { h: CompletionHandler -> push.setPushSound(api.me, "ding", h) } to
                """PUT /v3/users/me/push_preference {"push_sound":"ding"}""",
            { h: CompletionHandler -> push.setPushTemplate(api.me, "alt", h) } to
                """PUT /v3/users/me/push/template {"name":"alt"}""",
            { h: CompletionHandler -> push.setPushTriggerOption(api.me, PushTriggerOption.MENTION_ONLY, h) } to
                """PUT /v3/users/me/push_preference {"push_trigger_option":"mention_only"}""",
        )
        for ((start, expected) in cases) {
            assertNull(api.await<SendbirdException?> { done -> start { done(it) } }, expected)
            assertEquals(expected, api.call().line())
        }
    }

    @Test
    fun myPushTokensDropUnreadableEntriesAndDefaultTheTokenToEmpty() {
        // {} is not a token and is dropped; the type comes from the answer's "huawei" as HMS even
        // though FCM was asked for, and with no token field the next token is "".
        api.answer = """{"device_tokens":["a",{},"b"],"type":"huawei","has_more":true}"""
        val result = api.await { done ->
            push.getMyPushTokensByToken(api.me, "p", PushTokenType.FCM) { tokens, type, more, token, e ->
                done(listOf(tokens, type, more, token, e))
            }
        }
        assertEquals(listOf(listOf("a", "b"), PushTokenType.HMS, true, "", null), result)
        // The FCM argument picks the gcm path, and the token p goes into the query.
        assertEquals("GET /v3/users/me/push/gcm?token=p", api.call().line())
    }

    @Test
    fun doNotDisturbIsReadWithZeroDefaults() {
        api.answer = """{"do_not_disturb":true,"start_hour":22,"start_min":30,"timezone":"Asia/Seoul"}"""
        val result = api.await { done ->
            push.getDoNotDisturb(api.me) { on, sh, sm, eh, em, tz, e -> done(listOf(on, sh, sm, eh, em, tz, e)) }
        }
        // The missing end hour and minute read as 0.
        assertEquals(listOf(true, 22, 30, 0, 0, "Asia/Seoul", null), result)
        assertEquals("GET /v3/users/me/push_preference", api.call().line())
    }

    @Test
    fun snoozePeriodReadsTimestampsGivenAsTextOrNumbers() {
        // A start time given as the text "100" is read just like the number 200.
        api.answer = """{"snooze_enabled":true,"snooze_start_ts":"100","snooze_end_ts":200}"""
        val result = api.await { done -> push.getSnoozePeriod(api.me) { on, start, end, e -> done(listOf(on, start, end, e)) } }
        assertEquals(listOf(true, 100L, 200L, null), result)
        api.answer = """{"snooze_start_ts":"1.5"}"""
        // "1.5" does not read as a whole number and becomes 0, and the missing flag becomes false.
        val empty = api.await { done -> push.getSnoozePeriod(api.me) { on, start, end, e -> done(listOf(on, start, end, e)) } }
        assertEquals(listOf(false, 0L, 0L, null), empty)
    }

    @Test
    fun soundTemplateAndTriggerOptionAreReadWithTheirDefaults() {
        // One answer serves all three reads, since each takes only its own field.
        api.answer = """{"push_sound":"ding","name":"alt","push_trigger_option":"off"}"""
        assertEquals("ding", api.await { done -> push.getPushSound(api.me) { s, _ -> done(s) } })
        assertEquals("alt", api.await { done -> push.getPushTemplate(api.me) { n, _ -> done(n) } })
        assertEquals(PushTriggerOption.OFF, api.await { done -> push.getPushTriggerOption(api.me) { o, _ -> done(o) } })
        // Takes the first two requests, sound then template; the trigger-option request stays
        // queued and unchecked.
        assertEquals("GET /v3/users/me/push/template", listOf(api.call(), api.call()).last().line())
        api.answer = "{}"
        assertEquals("", api.await { done -> push.getPushSound(api.me) { s, _ -> done(s) } })
        // Missing fields give an empty sound and the ALL trigger option.
        assertEquals(PushTriggerOption.ALL, api.await { done -> push.getPushTriggerOption(api.me) { o, _ -> done(o) } })
    }

    @Test
    fun outOfRangeTimesAreRejectedWithoutSending() {
        val errors = mutableListOf<SendbirdException?>()
        // Each list is start hour, start minute, end hour and end minute, with one value out of
        // range: 24, 60, -1 and 60.
        listOf(listOf(24, 0, 0, 0), listOf(0, 60, 0, 0), listOf(0, 0, -1, 0), listOf(0, 0, 0, 60)).forEach { (sh, sm, eh, em) ->
            push.setDoNotDisturb(api.me, true, sh, sm, eh, em, "UTC") { errors += it }
        }
        // A snooze whose start equals its end is rejected even with snooze off, giving the fifth
        // error.
        push.setSnoozePeriod(api.me, false, 100, 100) { errors += it }
        assertEquals(5, errors.filterIsInstance<SendbirdInvalidArgumentsException>().size)
        // A valid call follows and is the only request recorded, so none of the five was sent.
        api.await { done -> push.setPushSound(api.me, "x") { done(it) } }
        api.call()
        assertTrue(api.calls.isEmpty())
    }
}
