package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Gets the push preference, which holds the push trigger option. */
internal class GetPushTriggerOptionRequest(currentUser: User?) :
    ApiRequest("GET", currentUser, "push_preference")
