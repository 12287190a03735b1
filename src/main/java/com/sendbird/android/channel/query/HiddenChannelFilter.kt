package com.sendbird.android.channel.query

/** Whether hidden group channels are included. [value] is the lower-case name the API uses. */
enum class HiddenChannelFilter {
    ALL,
    HIDDEN,
    UNHIDDEN;

    val value: String
        get() = name.lowercase()

    companion object {
        /** The entry whose [value] is [value]; UNHIDDEN when none is. */
        @JvmStatic
        fun from(value: String?): HiddenChannelFilter = entries.firstOrNull { it.value == value } ?: UNHIDDEN
    }
}
