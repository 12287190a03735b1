/*
 * Drives the library's friend and push parts against an API server, printing each result, or its
 * error, on its own line. Arguments: the API host, a user id, then the friend ids to add.
 *   mvn -q compile exec:java -Dexec.args="http://localhost:8090 alice bob carol"
 */
package example

import com.sendbird.android.SendbirdChat.PushTriggerOption
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.commands.ws.LogiEventCommand
import com.sendbird.android.internal.user.FriendManager
import com.sendbird.android.internal.user.PushManager
import com.sendbird.android.params.FriendListQueryParams
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Logs in from a locally built payload, then runs nine calls one after another; each step blocks
 * until its callback answers or 30 seconds pass, so a call is sent only after the previous one has
 * answered or timed out.
 */
fun main(args: Array<String>) {
    // With fewer than two arguments only the usage line is printed and no server is contacted.
    if (args.size < 2) {
        println("Arguments: API_HOST USER_ID [FRIEND_ID...]")
        return
    }
    val context = SendbirdContext(args[0])
    // No connection is opened for the login: a payload holding only the user id, e.g.
    // {"user_id":"alice"} for the argument alice, is built here and parsed as if a server had sent
    // it.
    val logi = JsonObject().apply { addProperty("user_id", args[1]) }.toString()
    // On Failed the error is printed and main ends; `return println(...)` compiles because both
    // main and println return Unit.
    when (val login = LogiEventCommand.parse(context, logi)) {
        is LogiEventCommand.Succeeded -> context.currentUser = login.user
        is LogiEventCommand.Failed -> return println("login: ${describe(login.exception)}")
    }
    val user = context.currentUser
    val friends = FriendManager(context)
    val push = PushManager(context)
    // Built from the user id, so alice registers device-token-of-alice and each user id gets a
    // token of its own.
    val token = "device-token-of-${args[1]}"

    // The ids after the user id are the friends to add; with none, the empty list is rejected
    // before any request, as FriendManagerTest expects, and an error line is printed.
    step("add friends") { done ->
        friends.addFriends(user, args.drop(2)) { users, e -> done(e?.let(::describe) ?: ids(users)) }
    }
    // A null token reads the change logs from the start; the callback's fourth value, the next
    // token, is ignored.
    step("friend change logs") { done ->
        friends.getFriendChangeLogsByToken(user, null) { updated, deleted, hasMore, _, e ->
            done(e?.let(::describe) ?: "updated ${ids(updated)}; deleted $deleted; has more $hasMore")
        }
    }
    // Only the first page is fetched, with the default limit.
    step("friend list") { done ->
        friends.createFriendListQuery(FriendListQueryParams()).next { users, e -> done(e?.let(::describe) ?: ids(users)) }
    }
    // The three flags go out as is_unique, always_push and is_internal, in that order, as
    // PushManagerTest shows.
    step("register push token") { done ->
        push.registerPushToken(user, PushTokenType.FCM, token, true, false, false) { status, e ->
            done(e?.let(::describe) ?: "$token $status")
        }
    }
    step("push tokens") { done ->
        push.getMyPushTokensByToken(user, null, PushTokenType.FCM) { tokens, _, _, _, e ->
            done(e?.let(::describe) ?: tokens.toString())
        }
    }
    // Quiet hours from 22:30 to 07:00; PushManagerTest expects hours in 0..23 and minutes in
    // 0..59, and any other value fails the call without sending.
    step("set do not disturb") { done ->
        push.setDoNotDisturb(user, true, 22, 30, 7, 0, "Asia/Seoul") { e -> done(e?.let(::describe) ?: "done") }
    }
    step("do not disturb") { done ->
        push.getDoNotDisturb(user) { on, startHour, startMin, endHour, endMin, timezone, e ->
            done(e?.let(::describe) ?: "on $on from $startHour:$startMin to $endHour:$endMin in $timezone")
        }
    }
    step("set push trigger option") { done ->
        push.setPushTriggerOption(user, PushTriggerOption.MENTION_ONLY) { e -> done(e?.let(::describe) ?: "done") }
    }
    step("push trigger option") { done ->
        push.getPushTriggerOption(user) { option, e -> done(e?.let(::describe) ?: option.toString()) }
    }
}

/** Runs [call], which hands its result line to `done`, and prints that line under [name]. */
private fun step(name: String, call: (done: (String) -> Unit) -> Unit) {
    // The queue hands the line from whatever thread runs the callback to this one.
    val result = LinkedBlockingQueue<String>()
    call { result.put(it) }
    // poll gives null after 30 seconds, which prints as "no answer"; a callback that comes later
    // still fills the queue, but nothing reads it.
    println("$name: ${result.poll(30, TimeUnit.SECONDS) ?: "no answer"}")
}

/**
 * A null list prints as [] rather than null.
 */
private fun ids(users: List<User>?) = users.orEmpty().map { it.userId }.toString()

private fun describe(e: SendbirdException) = "error ${e.code}: ${e.message}"
