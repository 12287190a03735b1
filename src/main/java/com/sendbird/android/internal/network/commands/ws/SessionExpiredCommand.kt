/*
 * Builds the command received when the session expires, reading an expiry value and a reason code
 * from the payload's JSON once, at construction. Each field falls back to a fixed default instead
 * of throwing, so a malformed payload still yields a usable command.
 */
package com.sendbird.android.internal.network.commands.ws

import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.network.commands.CommandType
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive

class SessionExpiredCommand(payload: String) :
    ReceiveSBCommand(CommandType.SESSION_EXPIRED, payload) {
    // Falls back to 0 when "expires_in" is missing or cannot be read as a Long.
    val expiredIn: Long = json.run {
        // An absent key yields 0 right away. A present key that cannot be parsed gives null, which
        // the trailing elvis also turns into 0.
        if (has("expires_in")) {
            var expiredIn: Long? = null
            try {
                when (val jsonElement = get("expires_in")) {
                    is JsonPrimitive -> {
                        try {
                            // A numeric primitive is read directly; for example, {"expires_in":
                            // 60} gives 60.
                            expiredIn = jsonElement.asLong
                        } catch (e: Exception) {
                            if (jsonElement.isJsonNull.not()) {
                                Logger.dev("Json parse expected : Long, actual: $jsonElement")
                            }
                        }
                    }
                    is JsonObject -> {
                        expiredIn = get("expires_in") as Long
                    }
                    is JsonArray -> {
                        expiredIn = get("expires_in") as Long
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                // Any exception escaping the branches is only logged, leaving expiredIn null so
                // the result becomes 0.
                Logger.d(e)
            }
            // Returning null rather than a number lets the outer elvis apply the single 0 default.
            expiredIn
        } else {
            0L
        }
    } ?: 0L

    // Falls back to 400309 when "reason" is missing or cannot be read as an Int.
    val reason: Int = run {
        // The variable starts at the default, so every failed or skipped branch keeps 400309; for
        // example, {"reason": "abc"} makes asInt throw, and the value stays 400309.
        var reason: Int? = 400309
        json.run {
            if (has("reason")) {
                try {
                    when (val jsonElement = get("reason")) {
                        is JsonPrimitive -> {
                            try {
                                reason = jsonElement.asInt
                            } catch (e: Exception) {
                                if (!jsonElement.isJsonNull) {
                                    Logger.dev("Json parse expected : Integer, actual: $jsonElement")
                                }
                            }
                        }
                        is JsonObject -> {
                            reason = get("reason") as Int
                        }
                        is JsonArray -> {
                            reason = get("reason") as Int
                        }
                    }
                } catch (e: Exception) {
                    // Failures are logged, not rethrown, so constructing the command never fails
                    // on a bad reason.
                    Logger.d(e)
                }
            }
        }
        return@run reason ?: 400309
    }
}
