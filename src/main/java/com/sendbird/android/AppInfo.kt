package com.sendbird.android

import com.sendbird.android.shadow.com.google.gson.JsonObject

/**
 * The application's settings sent with LOGI. [uploadSizeLimit] is in bytes, 0 when not sent or null.
 */
class AppInfo internal constructor(json: JsonObject) {
    val uploadSizeLimit: Long = json.get("file_upload_size_limit")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
}
