package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

/** Gets the push sound, or the error. */
fun interface PushSoundHandler {
    fun onResult(sound: String?, e: SendbirdException?)
}
