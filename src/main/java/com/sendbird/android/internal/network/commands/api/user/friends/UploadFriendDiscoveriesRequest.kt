/*
 * Builds a PUT to friend_discoveries whose body holds one JSON object per map entry, in the map's
 * iteration order.
 */
package com.sendbird.android.internal.network.commands.api.user.friends

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Uploads friend discoveries: each key of [discoveryMap] with its friend's name. */
internal class UploadFriendDiscoveriesRequest(discoveryMap: Map<String, String>, currentUser: User?) :
    ApiRequest(
        "PUT",
        currentUser,
        "friend_discoveries",
        body = JsonObject().apply {
            add("friend_discoveries", JsonArray().apply {
                // Each map entry becomes one array element, so an empty map sends an empty array,
                // and since map keys are unique no key is sent twice.
                discoveryMap.forEach { (key, name) ->
                    add(JsonObject().apply {
                        addProperty("friend_discovery_key", key)
                        addProperty("friend_name", name)
                    })
                }
            })
        },
    )
