package com.sendbird.android.handler

import com.sendbird.android.SendbirdChat.PushTriggerOption
import com.sendbird.android.exception.SendbirdException

/** Gets the push trigger option, or the error. */
fun interface PushTriggerOptionHandler {
    fun onResult(option: PushTriggerOption?, e: SendbirdException?)
}
