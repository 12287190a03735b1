package com.sendbird.android.internal.log

/** Tags that group log lines by the part of the library they come from. */
enum class PredefinedTag {
    CONNECTION,
}
