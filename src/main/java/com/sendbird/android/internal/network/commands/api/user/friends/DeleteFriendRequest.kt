package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.internal.network.commands.api.encode
import com.sendbird.android.user.User

/** Deletes [userId] from the current user's friends. */
internal class DeleteFriendRequest(userId: String, currentUser: User?) :
    ApiRequest("DELETE", currentUser, "friends/${encode(userId)}")
