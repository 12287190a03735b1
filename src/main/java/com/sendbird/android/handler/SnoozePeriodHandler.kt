package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

/** Gets the snooze period, or the error. */
fun interface SnoozePeriodHandler {
    fun onResult(isSnoozeOn: Boolean, startTs: Long, endTs: Long, e: SendbirdException?)
}
