package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Gets the push preference, which holds the do-not-disturb setting. */
internal class GetDoNotDisturbRequest(currentUser: User?) : ApiRequest("GET", currentUser, "push_preference")
