package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

/** Gets whether friend discovery is allowed, or the error. */
fun interface GetAllowFriendDiscoveryHandler {
    fun onComplete(allow: Boolean?, e: SendbirdException?)
}
