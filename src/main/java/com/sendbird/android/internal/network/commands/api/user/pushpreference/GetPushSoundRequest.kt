package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Gets the push preference, which holds the push sound. */
internal class GetPushSoundRequest(currentUser: User?) : ApiRequest("GET", currentUser, "push_preference")
