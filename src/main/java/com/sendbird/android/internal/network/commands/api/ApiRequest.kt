package com.sendbird.android.internal.network.commands.api

import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User
import java.net.URLEncoder

/**
 * One call to the API server about [currentUser]: its method, the part of its path after
 * `/v3/users/{user id}` (path parts already encoded), its query and its JSON body. Query values
 * keep their commas, which join a list; entries whose value is null are left out.
 */
internal abstract class ApiRequest(
    val method: String,
    val currentUser: User?,
    private val userPath: String,
    private val query: Map<String, String?> = emptyMap(),
    val body: JsonObject? = null,
) {
    /** The path under `/v3` with its query, for [currentUser]. */
    val path: String
        get() {
            val entries = query.mapNotNull { (key, value) -> value?.let { "$key=${encode(it).replace("%2C", ",")}" } }
            val queryText = if (entries.isEmpty()) "" else entries.joinToString("&", prefix = "?")
            return "/v3/users/${encode(currentUser?.userId.orEmpty())}/$userPath$queryText"
        }
}

/** Encodes [value] to stand in a URL's path or query. */
internal fun encode(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
