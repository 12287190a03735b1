package com.sendbird.android.internal.network.commands.api.user.pushtoken

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.user.User

/** Gets the current user's device tokens of [type] after [token], or from the start when it is null. */
internal class GetMyPushTokensRequest(token: String?, type: PushTokenType, currentUser: User?) :
    ApiRequest("GET", currentUser, "push/${type.value}", mapOf("token" to token))
