package com.sendbird.android.push

/** The push service a device token belongs to; [value] names it in the API's paths. */
enum class PushTokenType(val value: String) {
    FCM("gcm"),
    HMS("huawei");

    companion object {
        /** The type whose [value] is [value], or null. */
        @JvmStatic
        fun from(value: String?): PushTokenType? = entries.firstOrNull { it.value == value }
    }
}
