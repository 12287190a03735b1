package com.sendbird.android.channel.query

/** The group channel list query; this part holds its member filter modes. */
class GroupChannelListQuery {
    /** Which member filter of a query is in force; [value] is the lower-case name. */
    enum class FilterMode {
        ALL,
        MEMBERS_NICKNAME_CONTAINS,
        MEMBERS_NICKNAME_STARTS_WITH,
        MEMBERS_NICKNAME_EXACT_MATCH,
        MEMBERS_ID_INCLUDE_IN,
        MEMBERS_ID_EXACTLY_IN;

        val value: String
            get() = name.lowercase()

        companion object {
            /** The mode whose [value] is [value]; ALL when none is. */
            @JvmStatic
            fun from(value: String?): FilterMode = entries.firstOrNull { it.value == value } ?: ALL
        }
    }
}
