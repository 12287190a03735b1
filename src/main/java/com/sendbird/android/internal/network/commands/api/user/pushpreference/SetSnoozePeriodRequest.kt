/*
 * Builds a PUT to push_preference with the snooze flag and its start and end timestamps, passed
 * through unchanged.
 */
package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Sets the snooze flag and its period, as timestamps. */
internal class SetSnoozePeriodRequest(snoozeOn: Boolean, startTs: Long, endTs: Long, currentUser: User?) :
    ApiRequest(
        "PUT",
        currentUser,
        "push_preference",
        body = JsonObject().apply {
            /**
             * All three fields are always sent, so turning snooze off still sends the given
             * timestamps.
             */
            addProperty("snooze_enabled", snoozeOn)
            addProperty("snooze_start_ts", startTs)
            addProperty("snooze_end_ts", endTs)
        },
    )
