package com.sendbird.android.channel.query

/** The order of a group channel list. [value] is the lower-case name the API uses. */
enum class GroupChannelListQueryOrder {
    CHRONOLOGICAL,
    LATEST_LAST_MESSAGE,
    CHANNEL_NAME_ALPHABETICAL,
    METADATA_VALUE_ALPHABETICAL;

    val value: String
        get() = name.lowercase()

    companion object {
        /** The entry whose [value] is [value]; LATEST_LAST_MESSAGE when none is. */
        @JvmStatic
        fun from(value: String?): GroupChannelListQueryOrder = entries.firstOrNull { it.value == value } ?: LATEST_LAST_MESSAGE
    }
}
