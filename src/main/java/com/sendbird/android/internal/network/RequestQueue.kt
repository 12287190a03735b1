package com.sendbird.android.internal.network

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.internal.utils.Response
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.Executors

/**
 * Sends API requests over HTTP to [apiHost], one at a time on a background thread, and hands each
 * outcome to its handler on that thread. A 2xx answer's JSON object is a success; any other status
 * fails with the message and code of the answer's error body; a request with no current user
 * fails without being sent.
 */
internal class RequestQueue(private val apiHost: String) {
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "request-queue").apply { isDaemon = true } }

    fun send(request: ApiRequest, handler: (Response<JsonObject>) -> Unit) {
        executor.execute { handler(call(request)) }
    }

    private fun call(request: ApiRequest): Response<JsonObject> {
        if (request.currentUser == null) {
            return Response.Failure(SendbirdException("There is no current user to send the request for."))
        }
        return try {
            val connection = URI(apiHost.trimEnd('/') + request.path).toURL().openConnection() as HttpURLConnection
            connection.requestMethod = request.method
            connection.setRequestProperty("Accept", "application/json")
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val json = JsonParser.parseString(stream?.use { it.readBytes().decodeToString() }.orEmpty()).asJsonObject
            if (status in 200..299) {
                Response.Success(json)
            } else {
                Response.Failure(SendbirdException(json.get("message")?.asString.orEmpty(), json.get("code")?.asInt ?: status))
            }
        } catch (e: Exception) {
            Response.Failure(SendbirdException(e))
        }
    }
}
