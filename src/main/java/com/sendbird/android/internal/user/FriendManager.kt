/*
 * Wraps the friend and friend-discovery REST calls for the current user: each public method checks
 * its input, queues one request on the context's request queue and turns the async response into a
 * single handler callback. Empty input ends the call before anything is sent. Successful responses
 * are read with the two private JSON helpers above the class, which return null rather than
 * throwing on missing or mistyped fields. Callers then get empty lists, false or null instead of
 * an error for malformed payloads. Every handler is optional, and no state is kept between calls.
 */
package com.sendbird.android.internal.user

import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.FriendChangeLogsByTokenHandler
import com.sendbird.android.handler.GetAllowFriendDiscoveryHandler
import com.sendbird.android.handler.UsersHandler
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.commands.api.user.friends.AddFriendsRequest
import com.sendbird.android.internal.network.commands.api.user.friends.DeleteFriendDiscoveriesRequest
import com.sendbird.android.internal.network.commands.api.user.friends.DeleteFriendDiscoveryRequest
import com.sendbird.android.internal.network.commands.api.user.friends.DeleteFriendRequest
import com.sendbird.android.internal.network.commands.api.user.friends.DeleteFriendsRequest
import com.sendbird.android.internal.network.commands.api.user.friends.GetAllowFriendDiscovery
import com.sendbird.android.internal.network.commands.api.user.friends.GetFriendChangeLogsByTokenRequest
import com.sendbird.android.internal.network.commands.api.user.friends.UpdateAllowFriendDiscoveryRequest
import com.sendbird.android.internal.network.commands.api.user.friends.UploadFriendDiscoveriesRequest
import com.sendbird.android.internal.utils.Response
import com.sendbird.android.params.FriendListQueryParams
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive
import com.sendbird.android.user.User
import com.sendbird.android.user.query.FriendListQuery

/**
 * Reads [key] of this object as [T]. Primitives are converted with [convert], objects and arrays are cast.
 * Returns null when the key is missing, null, or can't be read as [T].
 */
private inline fun <reified T : Any> JsonObject.getOrNull(key: String, convert: (JsonElement) -> T): T? {
    // A missing key and an explicit JSON null both end up as null; the key check skips the lookup
    // for the missing case.
    if (!has(key)) return null
    return try {
        // Primitives go through convert, while objects and arrays are cast straight to T, so
        // convert is never called for them. A mismatched cast, such as reading "users" as
        // JsonArray when it holds an object, throws and is caught below.
        when (val element = get(key)) {
            is JsonPrimitive -> element.convertOrNull(convert)
            is JsonObject, is JsonArray -> element as T
            else -> null
        }
    } catch (e: Exception) {
        // Any conversion or cast failure is logged and turned into null, so callers fall back to
        // their own defaults.
        Logger.d(e)
        null
    }
}

/**
 * Converts this element with [convert], or returns null when it can't be converted.
 */
private inline fun <reified T : Any> JsonElement.convertOrNull(convert: (JsonElement) -> T): T? =
    try {
        // Gson's asJsonObject, asString and asBoolean throw when the element has a different
        // shape, which is how an unconvertible value is detected here.
        convert(this)
    } catch (e: Exception) {
        // JsonNull entries are an expected empty value, so only real type mismatches are logged.
        if (this !is JsonNull) {
            Logger.dev("Json parse expected : ${T::class.javaObjectType.simpleName}, actual: $this")
        }
        null
    }

/**
 * Feature: Add / delete / get friends.
 */
internal class FriendManager(private val context: SendbirdContext) {
    /**
     * Adds friends to the current user's friend list.
     *
     * @param userIds The user IDs to be added to current user's friend list.
     */
    fun addFriends(currentUser: User?, userIds: List<String>, handler: UsersHandler?) {
        // Only an empty list is rejected, not blank IDs. With no handler the call returns silently
        // and nothing is logged.
        if (userIds.isEmpty()) {
            handler?.let {
                SendbirdInvalidArgumentsException("userIds shouldn't be empty.").run {
                    Logger.w(message)
                    handler.onResult(null, this)
                }
            }
            return
        }

        // The callback runs when the queue delivers the response, so the handler is always called
        // asynchronously after send.
        context.requestQueue.send(
            AddFriendsRequest(userIds, currentUser),
        ) { response ->
            when (response) {
                is Response.Success -> {
                    // If "users" is [{..}, null, {..}], the null entry fails asJsonObject and is
                    // dropped by mapNotNull, which yields two User objects. A missing or non-array
                    // "users" gives an empty list.
                    val users = response.value.getOrNull<JsonArray>("users") { it.asJsonArray }
                        ?.mapNotNull { element -> element.convertOrNull<JsonObject> { it.asJsonObject } }
                        ?.map { User(context, it) } ?: listOf()
                    // A success with no readable users still reports an empty list, never null.
                    handler?.onResult(users, null)
                }
                is Response.Failure -> {
                    // On failure the user list is null and only the error is passed on.
                    handler?.onResult(null, response.e)
                }
            }
        }
    }

    /**
     * Deletes friends from the current user's friend list.
     *
     * @param userIds The user IDs to be deleted from current user's friend list.
     */
    fun deleteFriends(currentUser: User?, userIds: List<String>, handler: CompletionHandler?) {
        // Same guard as addFriends. A non-null handler gets the argument error synchronously,
        // before any network call.
        if (userIds.isEmpty()) {
            handler?.let {
                SendbirdInvalidArgumentsException("userIds shouldn't be empty.").run {
                    Logger.w(message)
                    handler.onResult(this)
                }
            }
            return
        }

        // The response body is ignored; only success or failure matters for a CompletionHandler.
        context.requestQueue.send(
            DeleteFriendsRequest(userIds, currentUser),
        ) { response ->
            if (response is Response.Success) {
                // A null error means the deletion succeeded.
                handler?.onResult(null)
            } else if (response is Response.Failure) {
                handler?.onResult(response.e)
            }
        }
    }

    /**
     * Deletes a friend from the current user's friend list.
     *
     * @param userId The user id to be deleted from current user's friend list.
     */
    fun deleteFriend(currentUser: User?, userId: String, handler: CompletionHandler?) {
        // Only the empty string is rejected, so whitespace IDs are still sent.
        if (userId.isEmpty()) {
            handler?.let {
                SendbirdInvalidArgumentsException("userId shouldn't be empty.").run {
                    Logger.w(message)
                    handler.onResult(this)
                }
            }
            return
        }

        // A single-ID variant of deleteFriends that sends its own request type rather than a
        // one-element list.
        context.requestQueue.send(
            DeleteFriendRequest(userId, currentUser),
        ) { response ->
            if (response is Response.Success) {
                handler?.onResult(null)
            } else if (response is Response.Failure) {
                handler?.onResult(response.e)
            }
        }
    }

    /**
     * Uploads a friend-discovery key-name map.
     *
     * @param discoveryMap The friend-discovery map to upload.
     */
    fun uploadFriendDiscoveries(
        currentUser: User?,
        discoveryMap: Map<String, String>,
        handler: CompletionHandler?,
    ) {
        // An empty map is rejected, but empty keys or names inside a non-empty map are sent as
        // given.
        if (discoveryMap.isEmpty()) {
            handler?.let {
                SendbirdInvalidArgumentsException("discoveryMap shouldn't be empty.").run {
                    Logger.w(message)
                    handler.onResult(this)
                }
            }
            return
        }

        // Nothing from the response body is used; success is signalled by a null error.
        context.requestQueue.send(
            UploadFriendDiscoveriesRequest(discoveryMap, currentUser),
        ) { response ->
            if (response is Response.Success) {
                handler?.onResult(null)
            } else if (response is Response.Failure) {
                handler?.onResult(response.e)
            }
        }
    }

    /**
     * Deletes friend-discoveries from the key list.
     *
     * @param discoveryKeys The friend-discovery keys to be deleted.
     */
    fun deleteFriendDiscoveries(currentUser: User?, discoveryKeys: List<String>, handler: CompletionHandler?) {
        // The list must hold at least one key. Duplicate keys are passed through unchanged.
        if (discoveryKeys.isEmpty()) {
            handler?.let {
                SendbirdInvalidArgumentsException("discoveryKeys shouldn't be empty.").run {
                    Logger.w(message)
                    handler.onResult(this)
                }
            }
            return
        }

        // The keys go to the request together in one call, not one call per key.
        context.requestQueue.send(
            DeleteFriendDiscoveriesRequest(discoveryKeys, currentUser),
        ) { response ->
            if (response is Response.Success) {
                handler?.onResult(null)
            } else if (response is Response.Failure) {
                handler?.onResult(response.e)
            }
        }
    }

    /**
     * Deletes a friend-discovery from the key list.
     *
     * @param discoveryKey The friend-discovery key to be deleted.
     */
    fun deleteFriendDiscovery(currentUser: User?, discoveryKey: String, handler: CompletionHandler?) {
        // Same empty-string guard as deleteFriend, applied to the discovery key.
        if (discoveryKey.isEmpty()) {
            handler?.let {
                SendbirdInvalidArgumentsException("discoveryKey shouldn't be empty.").run {
                    Logger.w(message)
                    handler.onResult(this)
                }
            }
            return
        }

        // The result is reported only as success or failure.
        context.requestQueue.send(
            DeleteFriendDiscoveryRequest(discoveryKey, currentUser),
        ) { response ->
            if (response is Response.Success) {
                handler?.onResult(null)
            } else if (response is Response.Failure) {
                handler?.onResult(response.e)
            }
        }
    }

    /**
     * Gets friend-change-logs by a given token.
     *
     * @param token The token to fetch change logs from (optional)
     */
    fun getFriendChangeLogsByToken(currentUser: User?, token: String?, handler: FriendChangeLogsByTokenHandler?) {
        // No validation happens here: a null token is passed to the request as is.
        context.requestQueue.send(
            GetFriendChangeLogsByTokenRequest(token, currentUser),
        ) { response ->
            if (response is Response.Success) {
                // Malformed entries in "updated" are dropped in the same way as in addFriends, and
                // a missing array gives an empty list.
                val updatedUsers =
                    response.value.getOrNull<JsonArray>("updated") { it.asJsonArray }
                        ?.mapNotNull { element -> element.convertOrNull<JsonObject> { it.asJsonObject } }
                        ?.map { User(context, it) } ?: listOf()
                // Deleted entries are read as strings. Nulls are skipped, and an object entry
                // fails asString and is skipped too.
                val deletedKeys =
                    response.value.getOrNull<JsonArray>("deleted") { it.asJsonArray }
                        ?.mapNotNull { element -> element.convertOrNull<String> { it.asString } } ?: listOf()
                // A missing or unreadable "has_more" is treated as false, so a caller paging with
                // it stops instead of looping.
                val hasMore = response.value.getOrNull<Boolean>("has_more") { it.asBoolean } ?: false
                // "next" stays null when absent; it has no default, unlike the other fields.
                val next = response.value.getOrNull<String>("next") { it.asString }

                // On success the lists are never null, even when the response carried none of
                // these fields.
                handler?.onResult(updatedUsers, deletedKeys, hasMore, next, null)
            } else if (response is Response.Failure) {
                // On failure both lists and next are null and hasMore is false, so callers must
                // check the error first.
                handler?.onResult(null, null, false, null, response.e)
            }
        }
    }

    /**
     * Sets whether the current user can be found by friend discovery.
     *
     * @param allow Whether allow friend discovery
     */
    fun allowFriendDiscovery(currentUser: User?, allow: Boolean, handler: CompletionHandler?) {
        // No input check is needed since a Boolean is always valid; the result is only success or
        // failure.
        context.requestQueue.send(
            UpdateAllowFriendDiscoveryRequest(allow, currentUser),
        ) { response ->
            if (response is Response.Success) {
                handler?.onResult(null)
            } else if (response is Response.Failure) {
                handler?.onResult(response.e)
            }
        }
    }

    /**
     * Gets whether the current user can be found by friend discovery.
     */
    fun getAllowFriendDiscovery(currentUser: User?, handler: GetAllowFriendDiscoveryHandler?) {
        // The request takes only the current user. The answer comes from the response body.
        context.requestQueue.send(
            GetAllowFriendDiscovery(currentUser),
        ) { response ->
            if (response is Response.Success) {
                // A missing or non-boolean "allow_friend_discovery" is reported as false with no
                // error, not as a failure.
                val enabled =
                    response.value.getOrNull<Boolean>("allow_friend_discovery") { it.asBoolean } ?: false

                // This handler uses onComplete with a nullable Boolean, so success always gives a
                // non-null value.
                handler?.onComplete(enabled, null)
            } else if (response is Response.Failure) {
                // A null value paired with the error tells a failure apart from a real false.
                handler?.onComplete(null, response.e)
            }
        }
    }

    /**
     * Returns a [FriendListQuery] instance with params.
     *
     * @param params the list user query parameters
     */
    fun createFriendListQuery(params: FriendListQueryParams): FriendListQuery {
        // The query is only built here; no request is sent until the returned query is used.
        return FriendListQuery(context, params)
    }
}
