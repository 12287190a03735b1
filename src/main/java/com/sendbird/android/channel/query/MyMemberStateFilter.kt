package com.sendbird.android.channel.query

/** Which channels by the current user's membership. [value] is the lower-case name the API uses. */
enum class MyMemberStateFilter {
    ALL,
    JOINED,
    NOT_JOINED;

    val value: String
        get() = name.lowercase()

    companion object {
        /** The entry whose [value] is [value]; ALL when none is. */
        @JvmStatic
        fun from(value: String?): MyMemberStateFilter = entries.firstOrNull { it.value == value } ?: ALL
    }
}
