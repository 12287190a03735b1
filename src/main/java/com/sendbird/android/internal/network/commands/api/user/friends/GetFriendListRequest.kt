package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Gets up to [limit] of the current user's friends after [token], or from the start when it is null. */
internal class GetFriendListRequest(limit: Int, token: String?, currentUser: User?) :
    ApiRequest("GET", currentUser, "friends", mapOf("limit" to limit.toString(), "token" to token))
