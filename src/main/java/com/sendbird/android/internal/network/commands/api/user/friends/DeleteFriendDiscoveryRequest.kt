package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.internal.network.commands.api.encode
import com.sendbird.android.user.User

/** Deletes the friend discovery of [discoveryKey]. */
internal class DeleteFriendDiscoveryRequest(discoveryKey: String, currentUser: User?) :
    ApiRequest("DELETE", currentUser, "friend_discoveries/${encode(discoveryKey)}")
