package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Sets the push template by its [name]. */
internal class SetPushTemplateRequest(name: String, currentUser: User?) :
    ApiRequest(
        "PUT",
        currentUser,
        "push/template",
        body = JsonObject().apply { addProperty("name", name) },
    )
