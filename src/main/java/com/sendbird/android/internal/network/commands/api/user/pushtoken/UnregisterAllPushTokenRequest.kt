package com.sendbird.android.internal.network.commands.api.user.pushtoken

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Unregisters every device token of the current user. */
internal class UnregisterAllPushTokenRequest(currentUser: User?) : ApiRequest("DELETE", currentUser, "push")
