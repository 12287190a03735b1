package com.sendbird.android.internal.network.commands.ws

import com.sendbird.android.internal.network.commands.CommandType
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonParser

/**
 * A command received over the WebSocket: its type, the payload text, and that text parsed as
 * [json]. Text that is not a JSON object gives an empty object, so subclasses fall back to their
 * defaults.
 */
abstract class ReceiveSBCommand(val commandType: CommandType, val payload: String) {
    val json: JsonObject = try {
        JsonParser.parseString(payload).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }
}
