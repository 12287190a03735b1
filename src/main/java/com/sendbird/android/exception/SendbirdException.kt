package com.sendbird.android.exception

/**
 * The error handed to every handler: a message and the server's error [code] (0 when it has none).
 */
open class SendbirdException : Exception {
    val code: Int

    constructor(message: String, code: Int) : super(message) {
        this.code = code
    }

    constructor(message: String) : this(message, 0)

    /** Wraps [e], keeping its message and it as the cause. */
    constructor(e: Exception) : super(e.message ?: e.toString(), e) {
        this.code = 0
    }
}
