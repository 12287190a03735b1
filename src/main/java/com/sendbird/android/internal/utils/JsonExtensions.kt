package com.sendbird.android.internal.utils

import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonObject

/** Adds [value] under [key] unless it is null. */
internal fun JsonObject.addIfNonNull(key: String, value: String?) {
    if (value != null) addProperty(key, value)
}

/** Adds [values] under [key] as an array of strings unless it is null. */
internal fun JsonObject.addIfNonNull(key: String, values: Collection<String>?) {
    if (values != null) add(key, JsonArray().apply { values.forEach { add(it) } })
}
