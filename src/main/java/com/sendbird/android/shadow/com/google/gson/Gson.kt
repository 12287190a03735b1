/*
 * The library's code imports Gson under this relocated package. These aliases point each name at
 * the real Gson classes, so the library builds against the plain Gson artifact.
 */
package com.sendbird.android.shadow.com.google.gson

typealias JsonArray = com.google.gson.JsonArray
typealias JsonElement = com.google.gson.JsonElement
typealias JsonNull = com.google.gson.JsonNull
typealias JsonObject = com.google.gson.JsonObject
typealias JsonParser = com.google.gson.JsonParser
typealias JsonPrimitive = com.google.gson.JsonPrimitive
