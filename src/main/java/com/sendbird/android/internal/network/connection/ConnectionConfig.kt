package com.sendbird.android.internal.network.connection

import com.sendbird.android.shadow.com.google.gson.JsonObject

/**
 * The WebSocket's keep-alive settings sent with LOGI, in seconds: how often to ping, and how long
 * to wait for the pong. Values not sent, or null, keep 15 and 5.
 */
internal class ConnectionConfig(json: JsonObject) {
    val pingInterval: Int = json.get("ping_interval")?.takeUnless { it.isJsonNull }?.asInt ?: 15
    val pongTimeout: Int = json.get("pong_timeout")?.takeUnless { it.isJsonNull }?.asInt ?: 5
}
