package com.sendbird.android.internal.log

/**
 * Writes the library's log lines to standard error, one line each.
 */
object Logger {
    fun d(t: Throwable) = print("D", t.toString())

    fun dev(message: String) = print("DEV", message)

    fun devt(tag: PredefinedTag, message: String) = print("DEV", "[$tag] $message")

    fun w(message: String?) = print("W", message.toString())

    private fun print(level: String, message: String) = System.err.println("$level: $message")
}
