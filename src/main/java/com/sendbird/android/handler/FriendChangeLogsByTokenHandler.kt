package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.User

/** Gets one page of friend change logs, or the error. */
fun interface FriendChangeLogsByTokenHandler {
    fun onResult(
        updatedUsers: List<User>?,
        deletedUserIds: List<String>?,
        hasMore: Boolean,
        token: String?,
        e: SendbirdException?
    )
}
