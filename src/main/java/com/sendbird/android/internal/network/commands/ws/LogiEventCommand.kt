/*
 * Turns the text of a LOGI frame received over the WebSocket into one of two results: a Succeeded
 * command carrying the user, session keys, connection settings and app info, or a Failed command
 * carrying an exception. The companion parse function decides which. It parses the payload, checks
 * the error flag, then checks for user_id, and only then builds Succeeded. Every field read goes
 * through the private getValueAs helper, which never throws: a missing or mismatched value becomes
 * null, so callers supply their own defaults.
 */
package com.sendbird.android.internal.network.commands.ws

import com.sendbird.android.AppInfo
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.log.PredefinedTag
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.commands.CommandType
import com.sendbird.android.internal.network.connection.ConnectionConfig
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonParser
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive
import com.sendbird.android.user.User
import java.math.BigDecimal
import java.math.BigInteger

/**
 * The [LogiEventCommand] class is responsible for parsing the "LOGI" command received from the WebSocket server, which contains the login session information.
 */
internal sealed class LogiEventCommand(context: SendbirdContext, payload: String) :
    ReceiveSBCommand(CommandType.LOGIN, payload) {
    class Succeeded(context: SendbirdContext, payload: String) :
        LogiEventCommand(context, payload) {
        /**
         * Any exception thrown while building these fields escapes the constructor, and parse
         * turns it into Failed.
         */
        val user: User = User(context, json)
        /**
         * These three keys are optional: an absent key, or one holding an object where a String is
         * asked for, gives null instead of failing the login.
         */
        val sessionKey: String? = json.getValueAs<String>("key")
        val eKey: String? = json.getValueAs<String>("ekey")
        val newKey: String? = json.getValueAs<String>("new_key")
        val connectionConfig: ConnectionConfig = ConnectionConfig(json)
        val appInfo: AppInfo = AppInfo(json)
    }

    /**
     * Produced by parse for a server error, a missing user_id, or a failure while building
     * Succeeded; the raw payload is kept as received.
     */
    class Failed(
        context: SendbirdContext,
        val exception: SendbirdException,
        payload: String
    ) : LogiEventCommand(context, payload)

    companion object {
        /**
         * Parses the received payload and returns an `LogiEventCommand` instance.
         *
         * @param context The `SendbirdContext` associated with the current connection.
         * @param payload The JSON payload received from the WebSocket.
         * @return An `LogiEventCommand` instance, either `Succeeded` if the login was successful, or `Failed` if an error occurred.
         */
        fun parse(context: SendbirdContext, payload: String): LogiEventCommand {
            // Malformed or non-object text falls back to an empty object. That object has neither
            // error nor user_id, so it ends as Failed with the no user_id message.
            val json = try {
                JsonParser.parseString(payload).asJsonObject
            } catch (e: Exception) {
                JsonObject()
            }
            Logger.devt(PredefinedTag.CONNECTION, "LOGI RECEIVED: ")
            // Only an explicit true counts; a missing or non-boolean flag reads as null and falls
            // through. Example: {"error":true,"code":"x"} gives message "" and code 0, because "x"
            // can't be read as Int.
            if (json.getValueAs<Boolean>("error") == true) {
                val message = json.getValueAs<String>("message") ?: ""
                val code = json.getValueAs<Int>("code") ?: 0
                return Failed(context, SendbirdException(message, code), payload)
            }

            // Check if user_id exists in the LOGI event
            if (!json.has("user_id")) {
                Logger.devt(PredefinedTag.CONNECTION, "No user_id in the LOGI response")
                return Failed(context, SendbirdException("No user_id in the LOGI response"), payload)
            }
            // Catching here keeps parse from throwing, so every payload maps to exactly one of the
            // two subclasses.
            return try {
                Succeeded(context, payload)
            } catch (e: Exception) {
                Failed(context, SendbirdException(e), payload)
            }
        }
    }
}

/**
 * Reads [key] from this object as [T], or returns null when the key is missing or can't be read as [T].
 */
private inline fun <reified T> JsonObject.getValueAs(key: String): T? {
    // A key present with JSON null holds a JsonNull, which matches no branch below and also
    // returns null.
    if (!this.has(key)) return null
    return try {
        when (this[key]) {
            is JsonPrimitive -> {
                val value = this[key]
                try {
                    // T is reified, so the requested class picks the accessor. For example, T =
                    // Int with the string primitive "42" yields 42, while "abc" throws and lands
                    // in the catch. Types not listed give null.
                    when (T::class) {
                        Byte::class -> value.asByte as T
                        Short::class -> value.asShort as T
                        Int::class -> value.asInt as T
                        Long::class -> value.asLong as T
                        Float::class -> value.asFloat as T
                        Double::class -> value.asDouble as T
                        BigDecimal::class -> value.asBigDecimal as T
                        BigInteger::class -> value.asBigInteger as T
                        Char::class -> value.asCharacter as T
                        String::class -> value.asString as T
                        Boolean::class -> value.asBoolean as T
                        // A primitive can't be read as an object, array or JsonNull, so these
                        // three branches throw and return null through the catch.
                        JsonObject::class -> value.asJsonObject as T
                        JsonPrimitive::class -> value.asJsonPrimitive as T
                        JsonArray::class -> value.asJsonArray as T
                        JsonNull::class -> value.asJsonNull as T
                        JsonElement::class -> value as T
                        else -> null
                    }
                } catch (e: Exception) {
                    if (value !is JsonNull) {
                        Logger.dev("Json parse expected : ${T::class.java.simpleName}, actual: $value")
                    }
                    null
                }
            }
            is JsonObject -> this[key] as T
            is JsonArray -> this[key] as T
            else -> null
        }
    } catch (e: Exception) {
        Logger.d(e)
        null
    }
}
