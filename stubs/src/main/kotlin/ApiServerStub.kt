/*
 * A stand-in for the chat service's API server, which can't be had here. It serves the paths
 * /v3/users/{user id}/... that the library's friend and push requests use, on localhost at the
 * port given as the first argument, and keeps everything in memory until it stops. Pages are read
 * with a token that is the position to go on from.
 */
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

private const val PAGE_SIZE = 20

/** What the server keeps for one user. */
private class UserState {
    val friends = mutableListOf<String>()
    val friendChanges = mutableListOf<Pair<String, Boolean>>() // user id, true when added
    val discoveries = linkedMapOf<String, String>()
    var allowDiscovery = false
    val pushTokens = mutableMapOf<String, MutableList<String>>()
    val preference = JsonObject().apply {
        addProperty("do_not_disturb", false)
        addProperty("start_hour", 0)
        addProperty("start_min", 0)
        addProperty("end_hour", 0)
        addProperty("end_min", 0)
        addProperty("timezone", "UTC")
        addProperty("snooze_enabled", false)
        addProperty("snooze_start_ts", 0)
        addProperty("snooze_end_ts", 0)
        addProperty("push_sound", "default")
        addProperty("push_trigger_option", "all")
    }
    var template = "default"
}

private val users = linkedMapOf<String, JsonObject>()
private val states = mutableMapOf<String, UserState>()

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8090
    val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    server.createContext("/") { exchange -> exchange.use { answer(it) } }
    server.start()
    println("API server stand-in listening on http://localhost:$port")
}

/** The user record of [id], made the first time the id is seen. */
private fun user(id: String): JsonObject = users.getOrPut(id) {
    JsonObject().apply {
        addProperty("user_id", id)
        addProperty("nickname", "")
        addProperty("profile_url", "")
    }
}

private fun error(message: String, code: Int) = JsonObject().apply {
    addProperty("error", true)
    addProperty("message", message)
    addProperty("code", code)
}

/**
 * Every request is answered without its headers being looked at, so no session key or API token is
 * checked, whereas the chat service's real API rejects requests without valid credentials.
 */
private fun answer(exchange: HttpExchange) {
    val method = exchange.requestMethod
    val parts = exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { decode(it) }
    val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
        .associate { it.substringBefore("=") to decode(it.substringAfter("=")) }
    val (status, json) = try {
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        route(method, parts, query, body)?.let { 200 to it }
            ?: (404 to error("No such API: $method ${exchange.requestURI.path}", 404))
    } catch (e: Exception) {
        400 to error("Bad request: $e", 400)
    }
    val bytes = json.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
}

private fun decode(text: String): String = URLDecoder.decode(text.replace("+", "%2B"), "UTF-8")

/** The answer to [method] on /v3/users/{id}/[parts], or null when there is no such API. */
private fun route(method: String, parts: List<String>, query: Map<String, String>, body: JsonObject): JsonObject? {
    if (parts.size < 4 || parts[0] != "v3" || parts[1] != "users") return null
    // Any user id in the path is accepted and its record made on the spot, whereas the real API
    // answers with an error for a user id it does not know.
    user(parts[2])
    val state = states.getOrPut(parts[2]) { UserState() }
    val rest = parts.drop(3)
    val path = rest.joinToString("/")
    val ids = { key: String -> query[key].orEmpty().split(",").filter { it.isNotEmpty() } }
    return when {
        method == "POST" && path == "friends" -> {
            val added = body.getAsJsonArray("user_ids").map { it.asString }.distinct()
                .filter { it !in state.friends && it != parts[2] }
            added.forEach { state.friends += it; state.friendChanges += it to true }
            JsonObject().apply { add("users", JsonArray().apply { added.forEach { add(user(it)) } }) }
        }
        method == "DELETE" && path == "friends" -> deleteFriends(state, ids("user_ids"))
        method == "DELETE" && rest.size == 2 && rest[0] == "friends" -> deleteFriends(state, listOf(rest[1]))
        method == "GET" && path == "friends" -> {
            val (page, next) = page(state.friends, query["token"], query["limit"]?.toInt() ?: PAGE_SIZE)
            JsonObject().apply {
                add("users", JsonArray().apply { page.forEach { add(user(it)) } })
                addProperty("next", if (next < state.friends.size) next.toString() else "")
            }
        }
        method == "GET" && path == "friends/changelogs" -> {
            val (page, next) = page(state.friendChanges, query["token"], PAGE_SIZE)
            JsonObject().apply {
                add("updated", JsonArray().apply { page.filter { it.second }.forEach { add(user(it.first)) } })
                add("deleted", JsonArray().apply { page.filterNot { it.second }.forEach { add(it.first) } })
                addProperty("has_more", next < state.friendChanges.size)
                addProperty("next", next.toString())
            }
        }
        method == "PUT" && path == "friend_discoveries" -> {
            body.getAsJsonArray("friend_discoveries").map { it.asJsonObject }.forEach {
                state.discoveries[it["friend_discovery_key"].asString] = it["friend_name"].asString
            }
            JsonObject()
        }
        method == "DELETE" && path == "friend_discoveries" -> {
            ids("friend_discovery_keys").forEach { state.discoveries.remove(it) }
            JsonObject()
        }
        method == "DELETE" && rest.size == 2 && rest[0] == "friend_discoveries" -> {
            state.discoveries.remove(rest[1])
            JsonObject()
        }
        method == "PUT" && path == "friend_discovery" -> {
            state.allowDiscovery = body["allow_friend_discovery"].asBoolean
            JsonObject().apply { addProperty("allow_friend_discovery", state.allowDiscovery) }
        }
        method == "GET" && path == "friend_discovery" ->
            JsonObject().apply { addProperty("allow_friend_discovery", state.allowDiscovery) }
        path == "push/template" && (method == "GET" || method == "PUT") -> {
            if (method == "PUT") state.template = body["name"].asString
            JsonObject().apply { addProperty("name", state.template) }
        }
        method == "DELETE" && path == "push" -> {
            state.pushTokens.clear()
            JsonObject()
        }
        method == "POST" && rest.size == 2 && rest[0] == "push" -> {
            val tokens = state.pushTokens.getOrPut(rest[1]) { mutableListOf() }
            val token = body["token"].asString
            if (body["is_unique"]?.asBoolean == true) tokens.retainAll(listOf(token))
            if (token !in tokens) tokens += token
            JsonObject().apply {
                addProperty("token", token)
                addProperty("type", rest[1])
            }
        }
        method == "GET" && rest.size == 2 && rest[0] == "push" -> {
            val tokens = state.pushTokens[rest[1]].orEmpty()
            val (page, next) = page(tokens, query["token"], PAGE_SIZE)
            JsonObject().apply {
                add("device_tokens", JsonArray().apply { page.forEach { add(it) } })
                addProperty("type", rest[1])
                addProperty("token", next.toString())
                addProperty("has_more", next < tokens.size)
            }
        }
        method == "DELETE" && rest.size == 3 && rest[0] == "push" -> {
            state.pushTokens[rest[1]]?.remove(rest[2])
            JsonObject()
        }
        method == "GET" && path == "push_preference" -> state.preference
        method == "PUT" && path == "push_preference" -> {
            body.entrySet().filter { state.preference.has(it.key) }.forEach { state.preference.add(it.key, it.value) }
            state.preference
        }
        else -> null
    }
}

private fun deleteFriends(state: UserState, ids: List<String>): JsonObject {
    ids.filter { state.friends.remove(it) }.forEach { state.friendChanges += it to false }
    return JsonObject()
}

/** The items of [items] from the position [token] (0 when null), at most [limit], and the position after them. */
private fun <T> page(items: List<T>, token: String?, limit: Int): Pair<List<T>, Int> {
    val start = (token?.toIntOrNull() ?: 0).coerceIn(0, items.size)
    val end = minOf(items.size, start + limit)
    return items.subList(start, end) to end
}
