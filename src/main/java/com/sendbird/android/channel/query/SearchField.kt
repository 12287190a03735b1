package com.sendbird.android.channel.query

/** What a search query is matched against. [value] is the lower-case name the API uses. */
enum class SearchField {
    CHANNEL_NAME,
    MEMBER_NICKNAME;

    val value: String
        get() = name.lowercase()

    companion object {
        /** The entry whose [value] is [value], or null. */
        @JvmStatic
        fun from(value: String?): SearchField? = entries.firstOrNull { it.value == value }
    }
}
