package com.sendbird.android

/** Holds the library's public settings types. */
object SendbirdChat {
    /** Which messages send the current user a push notification. */
    enum class PushTriggerOption(val value: String) {
        ALL("all"),
        MENTION_ONLY("mention_only"),
        OFF("off");

        companion object {
            /** The option whose [value] is [value]; ALL when none is. */
            @JvmStatic
            fun from(value: String): PushTriggerOption = entries.firstOrNull { it.value == value } ?: ALL
        }
    }
}
