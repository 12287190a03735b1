package com.sendbird.android.exception

/**
 * Reported when a call's arguments are rejected before anything is sent.
 */
class SendbirdInvalidArgumentsException(message: String) : SendbirdException(message)
