/*
 * Hands the daily do-not-disturb window back to its caller as separate hour and minute values.
 */
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

/** Gets the do-not-disturb setting, or the error. */
fun interface DoNotDisturbHandler {
    /**
     * timezone may be null here, unlike the one SetDoNotDisturbRequest sends.
     */
    fun onResult(
        isDoNotDisturbOn: Boolean,
        startHour: Int,
        startMin: Int,
        endHour: Int,
        endMin: Int,
        timezone: String?,
        e: SendbirdException?
    )
}
