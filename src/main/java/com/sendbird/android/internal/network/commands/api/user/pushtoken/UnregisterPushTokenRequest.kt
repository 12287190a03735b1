package com.sendbird.android.internal.network.commands.api.user.pushtoken

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.internal.network.commands.api.encode
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.user.User

/** Unregisters the device [token] of [type]. */
internal class UnregisterPushTokenRequest(type: PushTokenType, token: String, currentUser: User?) :
    ApiRequest("DELETE", currentUser, "push/${type.value}/${encode(token)}")
