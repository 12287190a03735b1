package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Gets the friend change logs after [token], or from the start when it is null. */
internal class GetFriendChangeLogsByTokenRequest(token: String?, currentUser: User?) :
    ApiRequest("GET", currentUser, "friends/changelogs", mapOf("token" to token))
