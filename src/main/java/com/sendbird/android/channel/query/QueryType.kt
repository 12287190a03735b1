package com.sendbird.android.channel.query

/** How the user IDs of a filter combine. [value] is the lower-case name the API uses. */
enum class QueryType {
    AND,
    OR;

    val value: String
        get() = name.lowercase()

    companion object {
        /** The entry whose [value] is [value]; AND when none is. */
        @JvmStatic
        fun from(value: String?): QueryType = entries.firstOrNull { it.value == value } ?: AND
    }
}
