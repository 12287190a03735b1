/*
 * Reads the old_values object of an update-message command and derives the previous mention type
 * and mentioned user IDs from it. Each property is computed once at construction from the one
 * before it, so a missing or malformed old_values leaves all three null. Wrongly typed fields are
 * logged and become null instead of throwing.
 */
package com.sendbird.android.internal.network.commands.ws

import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.network.commands.CommandType
import com.sendbird.android.message.MentionType
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive

internal sealed class ReceivedUpdateMessageCommand(
    commandType: CommandType,
    payload: String,
) : ReceiveSBCommand(commandType, payload) {
    /**
     * Null when the key is absent, holds JSON null, or is not an object. A JSON array fails the
     * cast and is logged here, while a primitive is logged inside convertOrNull.
     */
    val oldValues: JsonObject? = try {
        if (json.has("old_values")) {
            json["old_values"].getJsonObjectOrNull()
        } else {
            null
        }
    } catch (e: Exception) {
        Logger.d(e)
        null
    }
    /**
     * Null unless oldValues exists and mention_type converts to a string. A numeric primitive
     * becomes its text form before MentionType.from sees it.
     */
    val oldMentionType: MentionType? = oldValues?.let {
        try {
            if (it.has("mention_type")) {
                it["mention_type"].getStringOrNull()
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.d(e)
            null
        }?.let { MentionType.from(it) }
    }
    /**
     * Null only when oldValues is null: a missing or non-array key still yields an empty list
     * through orEmpty. For ["a", null, 5], null fails asString and is dropped, giving ["a", "5"].
     */
    val oldMentionedUserIds: List<String>? = oldValues?.let {
        try {
            if (it.has("mentioned_user_ids")) {
                it["mentioned_user_ids"].getJsonArrayOrNull()
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.d(e)
            null
        }?.mapNotNull { m -> m.convertOrNull<String>("String") { asString } }.orEmpty()
    }

    class UserMessage(payload: String) : ReceivedUpdateMessageCommand(CommandType.UPDATE_USER_MESSAGE, payload)
    class FileMessage(payload: String) : ReceivedUpdateMessageCommand(CommandType.UPDATE_FILE_MESSAGE, payload)
}

/**
 * Runs [convert] on this element; a failed conversion is logged (unless the element is JSON null) and yields null.
 */
private inline fun <T : Any> JsonElement.convertOrNull(typeName: String, convert: JsonElement.() -> T): T? = try {
    convert()
} catch (e: Exception) {
    // JSON null elements fail without a log entry, so null fields drop out quietly.
    if (this !is JsonNull) {
        Logger.dev("Json parse expected : $typeName, actual: $this")
    }
    null
}

// A JSON array is not an object: the failing cast throws and is logged by the caller.
private fun JsonElement.getJsonObjectOrNull(): JsonObject? = when (this) {
    is JsonPrimitive -> convertOrNull<JsonObject>("JsonObject") { asJsonObject }
    is JsonObject -> this
    is JsonArray -> this as JsonObject
    else -> null
}

// Objects and arrays are not strings: the failing cast throws and is logged by the caller.
private fun JsonElement.getStringOrNull(): String? = when (this) {
    is JsonPrimitive -> convertOrNull<String>("String") { asString }
    is JsonObject -> this as String
    is JsonArray -> this as String
    else -> null
}

// A JSON object is not an array: the failing cast throws and is logged by the caller.
private fun JsonElement.getJsonArrayOrNull(): JsonArray? = when (this) {
    is JsonPrimitive -> convertOrNull<JsonArray>("JsonArray") { asJsonArray }
    is JsonObject -> this as JsonArray
    is JsonArray -> this
    else -> null
}
