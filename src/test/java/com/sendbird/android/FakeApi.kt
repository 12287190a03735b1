/*
 * Serves HTTP on a free localhost port, records every request in a queue and answers each with
 * whatever status and body are set at that moment; the context built on it points the library at
 * this server and has a current user with id me. Tests set status and answer, start a library call
 * through await, which blocks up to five seconds for its callback, then take the recorded request
 * with call().
 */
package com.sendbird.android

import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonParser
import com.sendbird.android.user.User
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** A tiny API server for tests: records each request and answers with [status] and [answer]. */
internal class FakeApi : AutoCloseable {
    class Call(val method: String, val path: String, val body: String)

    val calls = LinkedBlockingQueue<Call>()
    @Volatile var status = 200
    @Volatile var answer = "{}"
    /**
     * Port 0 lets the system pick a free port, which the context below reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.use {
                val uri = it.requestURI
                // The raw path and query keep their percent encoding, so tests compare lines such
                // as a%2Fb.
                calls.add(Call(it.requestMethod, uri.rawPath + (uri.rawQuery?.let { q -> "?$q" } ?: ""),
                    it.requestBody.readBytes().decodeToString()))
                val bytes = answer.toByteArray()
                it.sendResponseHeaders(status, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
        start()
    }
    val context = SendbirdContext("http://localhost:${server.address.port}")
    val me = user("""{"user_id":"me"}""").also { context.currentUser = it }

    fun user(json: String) = User(context, JsonParser.parseString(json).asJsonObject)

    /** The next request the server got. */
    fun call(): Call = calls.poll(5, TimeUnit.SECONDS)!!

    /** Starts [start], which hands its result to `done`, and waits for that result. */
    fun <T> await(start: (done: (T) -> Unit) -> Unit): T {
        // Each result is wrapped in a one-item list because the queue refuses null, and a null
        // error is a common result.
        val result = LinkedBlockingQueue<List<T>>()
        start { result.put(listOf(it)) }
        return result.poll(5, TimeUnit.SECONDS)!!.single()
    }

    override fun close() = server.stop(0)
}

internal fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject
