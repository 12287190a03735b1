package com.sendbird.android.user

import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.shadow.com.google.gson.JsonObject

/**
 * A user as the server describes it. A missing or null field reads as "", while a field that is
 * not text (an object or an array) throws.
 */
class User internal constructor(context: SendbirdContext, json: JsonObject) {
    val userId: String = json.stringOrEmpty("user_id")
    val nickname: String = json.stringOrEmpty("nickname")
    val profileUrl: String = json.stringOrEmpty("profile_url")
}

private fun JsonObject.stringOrEmpty(key: String): String =
    get(key)?.takeUnless { it.isJsonNull }?.asString ?: ""
