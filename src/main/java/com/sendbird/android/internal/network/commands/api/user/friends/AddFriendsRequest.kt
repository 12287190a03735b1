package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.internal.utils.addIfNonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Adds [userIds] to the current user's friends; the answer lists the users added. */
internal class AddFriendsRequest(userIds: List<String>, currentUser: User?) :
    ApiRequest(
        "POST",
        currentUser,
        "friends",
        body = JsonObject().apply { addIfNonNull("user_ids", userIds) },
    )
