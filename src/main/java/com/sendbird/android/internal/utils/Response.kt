package com.sendbird.android.internal.utils

import com.sendbird.android.exception.SendbirdException

/**
 * The outcome of one request: the answer's [Success.value], or the error that ended it.
 */
internal sealed class Response<out T> {
    class Success<T>(val value: T) : Response<T>()

    class Failure(val e: SendbirdException) : Response<Nothing>()
}
