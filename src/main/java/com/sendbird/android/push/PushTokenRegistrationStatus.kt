package com.sendbird.android.push

/** How a push token registration ended: PENDING means it waits for a user to register for. */
enum class PushTokenRegistrationStatus {
    SUCCESS,
    PENDING,
    ERROR,
}
