package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.user.User

/** Gets the name of the push template. */
internal class GetPushTemplateRequest(currentUser: User?) : ApiRequest("GET", currentUser, "push/template")
