package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.user.User

/** Gets the users a call returns, or its error. */
fun interface UsersHandler {
    fun onResult(users: List<User>?, e: SendbirdException?)
}
