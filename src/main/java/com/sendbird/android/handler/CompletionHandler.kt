package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

/** Gets the end of a call that returns nothing: a null error on success. */
fun interface CompletionHandler {
    fun onResult(e: SendbirdException?)
}
