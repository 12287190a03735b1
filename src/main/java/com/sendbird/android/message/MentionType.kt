package com.sendbird.android.message

/** Whom a message mentions: the users it names, or the whole channel. */
enum class MentionType(val value: String) {
    USERS("users"),
    CHANNEL("channel");

    companion object {
        /** The type whose [value] is [value]; USERS when none is. */
        @JvmStatic
        fun from(value: String): MentionType = entries.firstOrNull { it.value == value } ?: USERS
    }
}
