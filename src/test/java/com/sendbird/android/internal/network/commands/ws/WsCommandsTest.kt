/*
 * Checks how incoming server commands are read from JSON text: a login payload becomes Succeeded
 * or Failed, and exit, session-expiry and message-update commands fall back to defaults when a
 * field is missing or has the wrong type. Only the login parse takes the server's context; the
 * other commands are built straight from their payload text.
 */
package com.sendbird.android.internal.network.commands.ws

import com.sendbird.android.FakeApi
import com.sendbird.android.internal.network.commands.CommandType
import com.sendbird.android.message.MentionType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class WsCommandsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, closed after
     * it.
     */
    private val api = FakeApi()

    @AfterEach
    fun close() = api.close()

    @Test
    fun logiWithAUserIdSucceedsWithItsFields() {
        val payload = """{"user_id":"u","nickname":"N","profile_url":"p","key":"k","ekey":{},""" +
            """"ping_interval":30,"file_upload_size_limit":1024}"""
        // The cast fails the test if parse gives Failed.
        val logi = LogiEventCommand.parse(api.context, payload) as LogiEventCommand.Succeeded
        assertEquals(listOf("u", "N", "p"), listOf(logi.user.userId, logi.user.nickname, logi.user.profileUrl))
        // An ekey given as an empty object and a new key that is absent both come out null.
        assertEquals(listOf("k", null, null), listOf(logi.sessionKey, logi.eKey, logi.newKey))
        // The payload has no pong timeout, so 5 is the expected default.
        assertEquals(listOf(30, 5), listOf(logi.connectionConfig.pingInterval, logi.connectionConfig.pongTimeout))
        assertEquals(1024L, logi.appInfo.uploadSizeLimit)
        assertEquals(CommandType.LOGIN to payload, logi.commandType to logi.payload)
    }

    @Test
    fun logiFailsOnAnErrorAMissingUserIdOrAnUnreadableUser() {
        fun failed(payload: String) = (LogiEventCommand.parse(api.context, payload) as LogiEventCommand.Failed).exception
        assertEquals("m" to 400302, failed("""{"error":true,"message":"m","code":400302}""").let { it.message to it.code })
        // A code that is not a number reads as 0, and a missing message reads as "".
        assertEquals("" to 0, failed("""{"error":true,"code":"x"}""").let { it.message to it.code })
        assertEquals("No user_id in the LOGI response", failed("""{"user_id_":"u"}""").message)
        // Text that is not JSON fails with the same message as a missing user_id.
        assertEquals("No user_id in the LOGI response", failed("not json").message)
        // A user_id that is an object makes the user unreadable, and the failure then carries a
        // cause.
        assertTrue(failed("""{"user_id":{}}""").cause is Exception)
    }

    @Test
    fun exitCommandReadsItsFieldsWithDefaults() {
        // edge_ts given as the text "12" becomes 12L, and subchannel_id given as the number 7
        // becomes the text "7".
        val exit = ReceivedExitCommand("""{"channel_url":"c","participant_count":3,"edge_ts":"12","subchannel_id":7}""")
        assertEquals(listOf("c", 3, 12L, "7"), listOf(exit.channelUrl, exit.participantCount, exit.edgeTs, exit.subChannelId))
        assertEquals(CommandType.EXIT_CHANNEL, exit.commandType)
        val empty = ReceivedExitCommand("""{"participant_count":"x","edge_ts":{}}""")
        // Missing text fields become "", a participant count that is not a number becomes null,
        // and an unreadable edge_ts becomes 0.
        assertEquals(listOf("", null, 0L, ""), listOf(empty.channelUrl, empty.participantCount, empty.edgeTs, empty.subChannelId))
    }

    @Test
    fun sessionExpiredReadsExpiryAndReasonWithDefaults() {
        val expired = SessionExpiredCommand("""{"expires_in":60,"reason":400310}""")
        assertEquals(60L to 400310, expired.expiredIn to expired.reason)
        val bad = SessionExpiredCommand("""{"expires_in":{},"reason":"abc"}""")
        // Unreadable values give an expiry of 0 and the reason 400309.
        assertEquals(0L to 400309, bad.expiredIn to bad.reason)
        assertEquals(CommandType.SESSION_EXPIRED, bad.commandType)
    }

    @Test
    fun updateMessageReadsTheOldMentions() {
        val update = ReceivedUpdateMessageCommand.UserMessage(
            """{"old_values":{"mention_type":"channel","mentioned_user_ids":["a",null,5]}}"""
        )
        // The null entry is dropped and the number 5 is read as "5".
        assertEquals(MentionType.CHANNEL to listOf("a", "5"), update.oldMentionType to update.oldMentionedUserIds)
        assertEquals(CommandType.UPDATE_USER_MESSAGE, update.commandType)
        val noMentions = ReceivedUpdateMessageCommand.FileMessage("""{"old_values":{"mention_type":{}}}""")
        assertEquals(null to emptyList<String>(), noMentions.oldMentionType to noMentions.oldMentionedUserIds)
        // When old_values is an array, both the old values and the old mentioned ids are null,
        // whereas above an object with an unreadable mention_type only gives an empty list.
        val notAnObject = ReceivedUpdateMessageCommand.FileMessage("""{"old_values":[1]}""")
        assertNull(notAnObject.oldValues)
        assertNull(notAnObject.oldMentionedUserIds)
    }
}
