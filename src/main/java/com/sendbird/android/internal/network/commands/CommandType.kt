package com.sendbird.android.internal.network.commands

/** The kind of a command received over the WebSocket. */
enum class CommandType {
    LOGIN,
    ENTER_CHANNEL,
    EXIT_CHANNEL,
    SESSION_EXPIRED,
    UPDATE_USER_MESSAGE,
    UPDATE_FILE_MESSAGE,
}
