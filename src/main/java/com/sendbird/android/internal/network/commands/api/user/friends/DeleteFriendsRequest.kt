package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Deletes [userIds] from the current user's friends. */
internal class DeleteFriendsRequest(userIds: List<String>, currentUser: User?) :
    ApiRequest("DELETE", currentUser, "friends", mapOf("user_ids" to userIds.joinToString(",")))
