package com.sendbird.android.channel.query

/** Whether unread group channels are included. [value] is the lower-case name the API uses. */
enum class UnreadChannelFilter {
    ALL,
    ONLY,
    EXCLUDE;

    val value: String
        get() = name.lowercase()

    companion object {
        /** The entry whose [value] is [value]; ALL when none is. */
        @JvmStatic
        fun from(value: String?): UnreadChannelFilter = entries.firstOrNull { it.value == value } ?: ALL
    }
}
