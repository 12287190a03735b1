/*
 * Builds a POST to push/gcm or push/huawei, chosen by the token type, with the token and three
 * flags in its body.
 */
package com.sendbird.android.internal.network.commands.api.user.pushtoken

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Registers a device [token] of [type]; [unique] drops the user's other tokens of that type. */
internal class RegisterPushTokenRequest(
    type: PushTokenType,
    token: String,
    unique: Boolean,
    alwaysPushOn: Boolean,
    isInternal: Boolean,
    currentUser: User?,
) : ApiRequest(
    "POST",
    currentUser,
    "push/${type.value}",
    body = JsonObject().apply {
        /**
         * The token goes in the body, not the path, so it is not URL-encoded here, unlike in
         * UnregisterPushTokenRequest.
         */
        addProperty("token", token)
        addProperty("is_unique", unique)
        addProperty("always_push", alwaysPushOn)
        addProperty("is_internal", isInternal)
    },
)
