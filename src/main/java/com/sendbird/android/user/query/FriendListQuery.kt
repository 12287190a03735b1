package com.sendbird.android.user.query

import com.sendbird.android.handler.UsersHandler
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.commands.api.user.friends.GetFriendListRequest
import com.sendbird.android.internal.utils.Response
import com.sendbird.android.params.FriendListQueryParams
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/**
 * Pages through the current user's friends, [limit] at a time. Each [next] asks for the page after
 * the last one read; the server's empty next token ends the list, and [hasNext] turns false.
 */
class FriendListQuery internal constructor(
    private val context: SendbirdContext,
    params: FriendListQueryParams,
) {
    val limit: Int = params.limit

    var hasNext: Boolean = true
        private set

    private var token: String? = null

    /** Gets the next page of friends; once there is none, an empty list. */
    fun next(handler: UsersHandler) {
        if (!hasNext) {
            handler.onResult(emptyList(), null)
            return
        }
        context.requestQueue.send(GetFriendListRequest(limit, token, context.currentUser)) { response ->
            when (response) {
                is Response.Success -> {
                    val users = (response.value.get("users") as? JsonArray)
                        ?.filterIsInstance<JsonObject>()?.map { User(context, it) }.orEmpty()
                    token = response.value.get("next")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                    hasNext = !token.isNullOrEmpty()
                    handler.onResult(users, null)
                }
                is Response.Failure -> handler.onResult(null, response.e)
            }
        }
    }
}
