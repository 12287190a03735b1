package com.sendbird.android.channel.query

/** Whether public group channels are included. [value] is the lower-case name the API uses. */
enum class PublicChannelFilter {
    ALL,
    ONLY,
    EXCLUDE;

    val value: String
        get() = name.lowercase()

    companion object {
        /** The entry whose [value] is [value]; ALL when none is. */
        @JvmStatic
        fun from(value: String?): PublicChannelFilter = entries.firstOrNull { it.value == value } ?: ALL
    }
}
