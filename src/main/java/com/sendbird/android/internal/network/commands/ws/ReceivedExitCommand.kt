/*
 * Parses an exit-channel event's JSON payload into a channel URL, participant count, edge
 * timestamp and subchannel id. Each property is read once at construction through a private
 * reified helper that returns null when a key is absent or its value cannot be converted, and most
 * properties then fall back to a default.
 */
package com.sendbird.android.internal.network.commands.ws

import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.network.commands.CommandType
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger

internal class ReceivedExitCommand(payload: String) : ReceiveSBCommand(CommandType.EXIT_CHANNEL, payload) {
    /**
     * A missing or non-convertible value becomes an empty string here and for subchannelId, and
     * edgeTs falls back to 0L.
     */
    val channelUrl: String = json.getAsOrNull<String>("channel_url") ?: ""
    /**
     * This is the only property kept nullable, so callers can tell an absent count from a count of
     * zero.
     */
    val participantCount: Int? = json.getAsOrNull<Int>("participant_count")
    val edgeTs: Long = json.getAsOrNull<Long>("edge_ts") ?: 0L
    val subChannelId: String = json.getAsOrNull<String>("subchannel_id") ?: ""
}

/**
 * Reads [key] as [T]; returns null when the key is missing, the value has another type
 * or parsing fails.
 */
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> JsonObject.getAsOrNull(key: String): T? {
    // Absent keys return null at once, before any lookup or conversion.
    if (!has(key)) return null
    return try {
        when (get(key)) {
            is JsonPrimitive -> {
                val value = get(key)
                try {
                    // Because T is reified, its runtime class picks the matching Gson accessor.
                    // For example, with T = Int and the primitive "5", asInt yields 5, while "abc"
                    // throws and the catch below returns null.
                    when (T::class) {
                        Byte::class -> value.asByte as T?
                        Short::class -> value.asShort as T?
                        Int::class -> value.asInt as T?
                        Long::class -> value.asLong as T?
                        Float::class -> value.asFloat as T?
                        Double::class -> value.asDouble as T?
                        BigDecimal::class -> value.asBigDecimal as T?
                        BigInteger::class -> value.asBigInteger as T?
                        Char::class -> value.asCharacter as T?
                        String::class -> value.asString as T?
                        Boolean::class -> value.asBoolean as T?
                        JsonObject::class -> value.asJsonObject as T?
                        JsonPrimitive::class -> value.asJsonPrimitive as T?
                        JsonArray::class -> value.asJsonArray as T?
                        JsonNull::class -> value.asJsonNull as T?
                        JsonElement::class -> value as T?
                        else -> null
                    }
                } catch (e: Exception) {
                    if (value !is JsonNull) {
                        // Logs the expected type's name beside the actual value to help trace
                        // mismatched payloads.
                        Logger.dev("Json parse expected : ${T::class.javaObjectType.simpleName}, actual: $value")
                    }
                    null
                }
            }
            is JsonObject -> get(key) as T?
            is JsonArray -> get(key) as T?
            else -> null
        }
    } catch (e: Exception) {
        // Any other failure is logged and also turned into null, so callers never see an
        // exception.
        Logger.d(e)
        null
    }
}
