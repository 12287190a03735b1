/*
 * Drives FriendManager against FakeApi and checks both sides: the request line each method sends
 * (method, raw path with query, body) and what its callback gets from a scripted answer. Most
 * tests set the answer, run the call through await, then take the recorded request with call();
 * tests ending with an empty-queue check prove that a call sent nothing. Rejected arguments, error
 * answers and a null user are all expected to reach the callback as exceptions.
 */
package com.sendbird.android.internal.user

import com.sendbird.android.FakeApi
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.json
import com.sendbird.android.params.FriendListQueryParams
import com.sendbird.android.user.User
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FriendManagerTest {
    private val api = FakeApi()
    private val friends = FriendManager(api.context)

    @AfterEach
    fun close() = api.close()

    /**
     * Trimmed so that a request without a body compares as just method and path.
     */
    private fun FakeApi.Call.line() = "$method $path $body".trim()

    private fun ids(users: List<User>?) = users?.map { it.userId }

    @Test
    fun addFriendsPostsTheIdsAndHandsOnTheUsersAdded() {
        // The null entry in users is expected to be dropped, leaving only b.
        api.answer = """{"users":[{"user_id":"b","nickname":"Bee"},null]}"""
        val (users, e) = api.await { done -> friends.addFriends(api.me, listOf("b")) { u, e -> done(u to e) } }
        assertNull(e)
        assertEquals(listOf("b" to "Bee"), users!!.map { it.userId to it.nickname })
        val call = api.call()
        assertEquals("POST /v3/users/me/friends", "${call.method} ${call.path}")
        assertEquals(json("""{"user_ids":["b"]}"""), json(call.body))
    }

    @Test
    fun completionCallsSendTheirRequestAndEndWithoutError() {
        // Each case pairs a call with its expected request; the lines show space and slash
        // percent-encoded (b%20c, a%2Fb), while the comma joining several ids stays raw.
        val cases = listOf<Pair<(CompletionHandler) -> Unit, String>>(
            { h: CompletionHandler -> friends.deleteFriends(api.me, listOf("a", "b c"), h) } to
                "DELETE /v3/users/me/friends?user_ids=a,b%20c",
            { h: CompletionHandler -> friends.deleteFriend(api.me, "a/b", h) } to "DELETE /v3/users/me/friends/a%2Fb",
            { h: CompletionHandler -> friends.uploadFriendDiscoveries(api.me, mapOf("k" to "Kay"), h) } to
                """PUT /v3/users/me/friend_discoveries {"friend_discoveries":[{"friend_discovery_key":"k","friend_name":"Kay"}]}""",
            { h: CompletionHandler -> friends.deleteFriendDiscoveries(api.me, listOf("k", "l"), h) } to
                "DELETE /v3/users/me/friend_discoveries?friend_discovery_keys=k,l",
            { h: CompletionHandler -> friends.deleteFriendDiscovery(api.me, "k", h) } to
                "DELETE /v3/users/me/friend_discoveries/k",
            { h: CompletionHandler -> friends.allowFriendDiscovery(api.me, true, h) } to
                """PUT /v3/users/me/friend_discovery {"allow_friend_discovery":true}""",
        )
        for ((start, expected) in cases) {
            // The expected line doubles as the failure message, naming the case that failed; the
            // answer is the default {} with status 200.
            assertNull(api.await<SendbirdException?> { done -> start { done(it) } }, expected)
            assertEquals(expected, api.call().line())
        }
    }

    @Test
    fun changeLogsDropUnreadableEntriesAndDefaultHasMoreToFalse() {
        // In updated, null and 3 are not users, and in deleted, null and {} are not ids; with no
        // has_more field the flag is expected false, and next t2 becomes the token handed on.
        api.answer = """{"updated":[{"user_id":"u"},null,3],"deleted":["x",null,{}],"next":"t2"}"""
        val result = api.await { done ->
            friends.getFriendChangeLogsByToken(api.me, "t1") { updated, deleted, hasMore, token, e ->
                done(listOf(ids(updated), deleted, hasMore, token, e))
            }
        }
        assertEquals(listOf(listOf("u"), listOf("x"), false, "t2", null), result)
        assertEquals("GET /v3/users/me/friends/changelogs?token=t1", api.call().line())
        // A null token sends no token query at all.
        api.await { done -> friends.getFriendChangeLogsByToken(api.me, null) { _, _, _, _, e -> done(e) } }
        assertEquals("GET /v3/users/me/friends/changelogs", api.call().line())
    }

    @Test
    fun allowFriendDiscoveryIsReadAndAMissingFlagIsFalse() {
        api.answer = """{"allow_friend_discovery":true}"""
        assertEquals(true to null, api.await { done -> friends.getAllowFriendDiscovery(api.me) { a, e -> done(a to e) } })
        assertEquals("GET /v3/users/me/friend_discovery", api.call().line())
        // An answer without the flag reads as false.
        api.answer = "{}"
        assertEquals(false to null, api.await { done -> friends.getAllowFriendDiscovery(api.me) { a, e -> done(a to e) } })
    }

    @Test
    fun friendListQueryPagesUntilTheNextTokenIsEmpty() {
        val query = friends.createFriendListQuery(FriendListQueryParams(limit = 1))
        // Creating the query sends nothing; the first request waits for next.
        assertTrue(api.calls.isEmpty())
        api.answer = """{"users":[{"user_id":"a"}],"next":"t"}"""
        assertEquals(listOf("a"), api.await { done -> query.next { users, _ -> done(ids(users)) } })
        assertTrue(query.hasNext)
        // An empty next token marks the last page.
        api.answer = """{"users":[{"user_id":"b"}],"next":""}"""
        assertEquals(listOf("b"), api.await { done -> query.next { users, _ -> done(ids(users)) } })
        assertFalse(query.hasNext)
        // The second request carries the token t from the first answer, and both carry the limit 1
        // from the params.
        assertEquals(listOf("GET /v3/users/me/friends?limit=1", "GET /v3/users/me/friends?limit=1&token=t"),
            listOf(api.call().line(), api.call().line()))
        // Past the last page, next gives an empty list without any request.
        assertEquals(emptyList<String>(), api.await { done -> query.next { users, _ -> done(ids(users)) } })
        assertTrue(api.calls.isEmpty())
    }

    @Test
    fun emptyArgumentsAreRejectedWithoutSending() {
        val errors = mutableListOf<SendbirdException?>()
        // No await is used, so each rejection is expected to reach its handler before the call
        // returns.
        friends.addFriends(api.me, emptyList()) { users, e -> assertNull(users); errors += e }
        friends.deleteFriends(api.me, emptyList()) { errors += it }
        friends.deleteFriend(api.me, "") { errors += it }
        friends.uploadFriendDiscoveries(api.me, emptyMap()) { errors += it }
        friends.deleteFriendDiscoveries(api.me, emptyList()) { errors += it }
        friends.deleteFriendDiscovery(api.me, "") { errors += it }
        assertEquals(6, errors.filterIsInstance<SendbirdInvalidArgumentsException>().size)
        // One valid call follows; its request being the only one recorded shows that none of the
        // six was sent.
        api.await { done -> friends.deleteFriend(api.me, "a") { done(it) } }
        assertEquals("DELETE /v3/users/me/friends/a", api.call().line())
        assertTrue(api.calls.isEmpty())
    }

    @Test
    fun errorAnswersAndAMissingUserReachTheHandlerAsErrors() {
        api.status = 400
        api.answer = """{"error":true,"message":"m","code":400100}"""
        val (users, e) = api.await { done -> friends.addFriends(api.me, listOf("b")) { u, e -> done(u to e) } }
        assertNull(users)
        // Status 400 with an error body becomes an exception with its message and code, and no
        // users.
        assertEquals("m" to 400100, e!!.message to e.code)
        // Drains the add request so the empty-queue check below concerns only the null-user call.
        api.call()
        // With no user, the call is expected to fail with empty results and send nothing.
        val noUser = api.await { done -> friends.getFriendChangeLogsByToken(null, null) { u, d, more, t, e -> done(listOf(u, d, more, t, e)) } }
        assertEquals(listOf(null, null, false, null), noUser.take(4))
        assertTrue(noUser[4] is SendbirdException)
        assertTrue(api.calls.isEmpty())
    }
}
