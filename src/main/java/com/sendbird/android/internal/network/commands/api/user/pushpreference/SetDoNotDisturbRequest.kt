/*
 * Builds a PUT to push_preference with the do-not-disturb flag and window, sent as given with no
 * range checks.
 */
package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Sets the do-not-disturb flag and its daily window in [timezone]. */
internal class SetDoNotDisturbRequest(
    doNotDisturbOn: Boolean,
    startHour: Int,
    startMin: Int,
    endHour: Int,
    endMin: Int,
    timezone: String,
    currentUser: User?,
) : ApiRequest(
    "PUT",
    currentUser,
    "push_preference",
    body = JsonObject().apply {
        /**
         * The window travels as four numbers: 22:30 to 7:00 gives start_hour 22, start_min 30,
         * end_hour 7 and end_min 0.
         */
        addProperty("do_not_disturb", doNotDisturbOn)
        addProperty("start_hour", startHour)
        addProperty("start_min", startMin)
        addProperty("end_hour", endHour)
        addProperty("end_min", endMin)
        addProperty("timezone", timezone)
    },
)
