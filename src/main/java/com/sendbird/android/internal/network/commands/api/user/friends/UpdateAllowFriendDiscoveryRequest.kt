package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Sets whether the current user can be found by friend discovery. */
internal class UpdateAllowFriendDiscoveryRequest(allow: Boolean, currentUser: User?) :
    ApiRequest(
        "PUT",
        currentUser,
        "friend_discovery",
        body = JsonObject().apply { addProperty("allow_friend_discovery", allow) },
    )
