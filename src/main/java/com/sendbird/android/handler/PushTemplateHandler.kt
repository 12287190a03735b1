package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

/** Gets the push template name, or the error. */
fun interface PushTemplateHandler {
    fun onResult(name: String?, e: SendbirdException?)
}
