package com.sendbird.android.internal.network.commands.api.user.pushpreference

import com.sendbird.android.SendbirdChat.PushTriggerOption
import com.sendbird.android.internal.network.commands.api.ApiRequest
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.user.User

/** Sets which messages send a push notification. */
internal class SetPushTriggerOptionRequest(option: PushTriggerOption, currentUser: User?) :
    ApiRequest(
        "PUT",
        currentUser,
        "push_preference",
        body = JsonObject().apply { addProperty("push_trigger_option", option.value) },
    )
