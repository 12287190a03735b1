package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.push.PushTokenType

/** Gets one page of the current user's push tokens, or the error. */
fun interface PushTokensHandler {
    fun onResult(
        tokens: List<String>?,
        type: PushTokenType?,
        hasMore: Boolean,
        token: String?,
        e: SendbirdException?
    )
}
