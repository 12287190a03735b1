package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Gets whether the current user can be found by friend discovery. */
internal class GetAllowFriendDiscovery(currentUser: User?) :
    ApiRequest("GET", currentUser, "friend_discovery")
