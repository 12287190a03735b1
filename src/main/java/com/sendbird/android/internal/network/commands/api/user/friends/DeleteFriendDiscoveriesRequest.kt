package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Deletes the friend discoveries of [discoveryKeys]. */
internal class DeleteFriendDiscoveriesRequest(discoveryKeys: List<String>, currentUser: User?) :
    ApiRequest(
        "DELETE",
        currentUser,
        "friend_discoveries",
        mapOf("friend_discovery_keys" to discoveryKeys.joinToString(",")),
    )
