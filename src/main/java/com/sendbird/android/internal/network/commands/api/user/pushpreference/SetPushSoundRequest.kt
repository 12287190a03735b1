package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Sets the push sound. */
internal class SetPushSoundRequest(sound: String, currentUser: User?) :
    ApiRequest(
        "PUT",
        currentUser,
        "push_preference",
        body = JsonObject().apply { addProperty("push_sound", sound) },
    )
