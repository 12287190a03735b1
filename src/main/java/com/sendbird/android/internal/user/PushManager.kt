/*
 * Wraps the current user's push-notification settings as asynchronous server calls. Each public
 * method builds one request command, hands it to the context's request queue, and turns the queued
 * Response into a call on the caller's handler. Getters read fields from the returned JSON object
 * through the two private helpers at the bottom, falling back to empty or zero values when a field
 * is missing or has the wrong type. The do-not-disturb and snooze setters check their arguments
 * first and report bad input through the handler without sending anything. The only state is
 * pendingPushToken, which registerPushToken sets when no user is present and clears after a
 * successful registration.
 */
package com.sendbird.android.internal.user

import com.sendbird.android.SendbirdChat.PushTriggerOption
import com.sendbird.android.exception.SendbirdInvalidArgumentsException
import com.sendbird.android.handler.CompletionHandler
import com.sendbird.android.handler.DoNotDisturbHandler
import com.sendbird.android.handler.PushSoundHandler
import com.sendbird.android.handler.PushTemplateHandler
import com.sendbird.android.handler.PushTokenWithStatusHandler
import com.sendbird.android.handler.PushTokensHandler
import com.sendbird.android.handler.PushTriggerOptionHandler
import com.sendbird.android.handler.SnoozePeriodHandler
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.internal.main.SendbirdContext
import com.sendbird.android.internal.network.commands.api.user.pushpreference.GetDoNotDisturbRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.GetPushSoundRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.GetPushTemplateRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.GetPushTriggerOptionRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.GetSnoozePeriodRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.SetDoNotDisturbRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.SetPushSoundRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.SetPushTemplateRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.SetPushTriggerOptionRequest
import com.sendbird.android.internal.network.commands.api.user.pushpreference.SetSnoozePeriodRequest
import com.sendbird.android.internal.network.commands.api.user.pushtoken.GetMyPushTokensRequest
import com.sendbird.android.internal.network.commands.api.user.pushtoken.RegisterPushTokenRequest
import com.sendbird.android.internal.network.commands.api.user.pushtoken.UnregisterAllPushTokenRequest
import com.sendbird.android.internal.network.commands.api.user.pushtoken.UnregisterPushTokenRequest
import com.sendbird.android.internal.utils.Response
import com.sendbird.android.push.PushTokenRegistrationStatus
import com.sendbird.android.push.PushTokenType
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive
import com.sendbird.android.user.User
import java.math.BigDecimal
import java.math.BigInteger

/**
 * Holds the SendbirdContext only to reach its requestQueue. No method returns a result directly:
 * the outcome always arrives through the handler. A null handler still sends the request but
 * discards the outcome.
 */
internal class PushManager(val context: SendbirdContext) {
    /**
     * Token stored by registerPushToken when it is called with no current user. Any successful
     * registration clears it, even one for a different token, and a failed registration leaves it
     * set.
     */
    var pendingPushToken: String? = null

    /**
     * Registers a device token for the current user, or defers it when there is no user yet. The
     * handler receives PENDING, SUCCESS or ERROR, with an exception only in the ERROR case.
     */
    fun registerPushToken(
        currentUser: User?,
        type: PushTokenType,
        token: String,
        unique: Boolean,
        alwaysPushOn: Boolean,
        isInternal: Boolean,
        handler: PushTokenWithStatusHandler?
    ) {
        // Without a user no request is built. The token replaces any earlier pending one, and the
        // handler is told PENDING before this method returns.
        if (currentUser == null) {
            pendingPushToken = token
            handler?.onRegistered(PushTokenRegistrationStatus.PENDING, null)
            return
        }

        val command = RegisterPushTokenRequest(
            type, token, unique, alwaysPushOn, isInternal, currentUser
        )
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    // Cleared only on success, so a failed attempt keeps a deferred token in
                    // place.
                    pendingPushToken = null
                    handler?.onRegistered(PushTokenRegistrationStatus.SUCCESS, null)
                }

                is Response.Failure -> handler?.onRegistered(
                    PushTokenRegistrationStatus.ERROR,
                    response.e
                )
            }
        }
    }

    /**
     * currentUser is passed into the request unchanged, null included. The handler gets null on
     * success and the failure's exception otherwise.
     */
    fun unregisterPushToken(
        currentUser: User?,
        type: PushTokenType,
        token: String,
        handler: CompletionHandler?
    ) {
        val command = UnregisterPushTokenRequest(type, token, currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> handler?.onResult(null)
                is Response.Failure -> handler?.onResult(response.e)
            }
        }
    }

    /**
     * Same success and failure mapping as unregisterPushToken, but the request carries only the
     * user, with no token or type.
     */
    fun unregisterAllPushTokens(currentUser: User?, handler: CompletionHandler?) {
        val command = UnregisterAllPushTokenRequest(currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    handler?.onResult(null)
                }

                is Response.Failure -> handler?.onResult(response.e)
            }
        }
    }

    /**
     * Fetches the user's registered tokens of one type, and token may be null when passed into the
     * request. On failure every data argument is null or false, so callers must check the
     * exception before using the list.
     */
    fun getMyPushTokensByToken(
        currentUser: User?,
        token: String?,
        type: PushTokenType,
        handler: PushTokensHandler?
    ) {
        val command = GetMyPushTokensRequest(token, type, currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    // Type and token are read from the response rather than echoed from the
                    // arguments. A missing token becomes an empty string and a missing has_more
                    // becomes false.
                    val retType = PushTokenType.from(json.getValueOrNull<String>("type"))
                    val retToken = json.getValueOrNull<String>("token").orEmpty()
                    val retHasMore = json.getValueOrNull<Boolean>("has_more") ?: false

                    // Entries that cannot be read as strings are dropped rather than failing the
                    // whole result. For example, ["a", {}, "b"] gives ["a", "b"]. A missing field,
                    // or one that is not an array, yields an empty list.
                    val retDeviceTokens: List<String> =
                        json.getValueOrNull<JsonArray>("device_tokens")
                            ?.mapNotNull { it.toValueOrNull<String>() }
                            .orEmpty()
                    handler?.onResult(retDeviceTokens, retType, retHasMore, retToken, null)
                }

                is Response.Failure -> handler?.onResult(
                    null,
                    null,
                    false,
                    null,
                    response.e
                )
            }
        }
    }

    /**
     * Reads the do-not-disturb window. Every missing field falls back to false or 0, so an empty
     * response looks like a disabled window from 00:00 to 00:00. A failure carries the same
     * values, and only its non-null exception tells the two apart.
     */
    fun getDoNotDisturb(currentUser: User?, handler: DoNotDisturbHandler?) {
        val command = GetDoNotDisturbRequest(currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    val retDoNotDisturbOn =
                        json.getValueOrNull<Boolean>("do_not_disturb") ?: false
                    val retStartHour = json.getValueOrNull<Int>("start_hour") ?: 0
                    val retStartMin = json.getValueOrNull<Int>("start_min") ?: 0
                    val retEndHour = json.getValueOrNull<Int>("end_hour") ?: 0
                    val retEndMin = json.getValueOrNull<Int>("end_min") ?: 0
                    // Timezone has no fallback and is passed on as null when absent.
                    val retTimezone = json.getValueOrNull<String>("timezone")
                    handler?.onResult(
                        retDoNotDisturbOn,
                        retStartHour,
                        retStartMin,
                        retEndHour,
                        retEndMin,
                        retTimezone,
                        null
                    )
                }

                is Response.Failure -> handler?.onResult(
                    false,
                    0,
                    0,
                    0,
                    0,
                    null,
                    response.e
                )
            }
        }
    }

    /**
     * Checks the clock values locally before any request is made. Timezone is not checked and goes
     * into the request as given.
     */
    fun setDoNotDisturb(
        currentUser: User?,
        doNotDisturbOn: Boolean,
        startHour: Int,
        startMin: Int,
        endHour: Int,
        endMin: Int,
        timezone: String,
        handler: CompletionHandler?
    ) {
        // Hours must lie in 0..23 and minutes in 0..59, inclusive, so startHour 24 or endMin 60 is
        // rejected while 23:59 passes. Start and end are not compared, so a start later than the
        // end is accepted.
        if (startHour !in 0..23 || startMin !in 0..59 || endHour !in 0..23 || endMin !in 0..59) {
            val errorMessage = "Please double check the time value. " +
                    "start=($startHour:$startMin), end=($endHour:$endMin)"
            Logger.w("Invalid arguments. $errorMessage")
            // The error reaches the handler within this call, and nothing is queued.
            handler?.onResult(SendbirdInvalidArgumentsException(errorMessage))
            return
        }

        val command = SetDoNotDisturbRequest(
            doNotDisturbOn, startHour, startMin, endHour, endMin, timezone, currentUser
        )
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    handler?.onResult(null)
                }

                is Response.Failure -> handler?.onResult(response.e)
            }
        }
    }

    /**
     * Reads the snooze window. Timestamps are read as text and parsed to Long, so an absent value
     * or one that is not a whole number becomes 0: both "1.5" and a missing key give 0L. A missing
     * snooze_enabled means disabled.
     */
    fun getSnoozePeriod(currentUser: User?, handler: SnoozePeriodHandler?) {
        val command = GetSnoozePeriodRequest(currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    val startTs = json.getValueOrNull<String>("snooze_start_ts").orEmpty()
                    val retStartTs = startTs.toLongOrNull() ?: 0L
                    val endTs = json.getValueOrNull<String>("snooze_end_ts").orEmpty()
                    val retEndTs = endTs.toLongOrNull() ?: 0L
                    val snoozeOn = json.getValueOrNull<Boolean>("snooze_enabled") ?: false
                    handler?.onResult(snoozeOn, retStartTs, retEndTs, null)
                }

                is Response.Failure -> handler?.onResult(
                    false,
                    0L,
                    0L,
                    response.e
                )
            }
        }
    }

    /**
     * Rejects an empty or reversed window before sending. startTs must be strictly less than
     * endTs, so equal values such as 100 and 100 fail. The check runs even when snoozeOn is false.
     */
    fun setSnoozePeriod(
        currentUser: User?,
        snoozeOn: Boolean,
        startTs: Long,
        endTs: Long,
        handler: CompletionHandler?
    ) {
        if (startTs >= endTs) {
            val errorMessage = "startTs($startTs) is greater than or " +
                    "equal to the endTs($endTs)"
            Logger.w("Invalid arguments. $errorMessage")
            handler?.onResult(SendbirdInvalidArgumentsException(errorMessage))
            return
        }

        val command = SetSnoozePeriodRequest(snoozeOn, startTs, endTs, currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    handler?.onResult(null)
                }

                is Response.Failure -> handler?.onResult(response.e)
            }
        }
    }


    /**
     * A missing push_sound is reported as an empty string, while a failed request reports null, so
     * the two cases stay distinguishable.
     */
    fun getPushSound(currentUser: User?, handler: PushSoundHandler?) {
        val command = GetPushSoundRequest(currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    val sound = json.getValueOrNull<String>("push_sound").orEmpty()
                    handler?.onResult(sound, null)
                }

                is Response.Failure -> handler?.onResult(null, response.e)
            }
        }
    }

    /**
     * The sound name goes into the request without any check, so an empty string is sent as is.
     */
    fun setPushSound(currentUser: User?, sound: String, handler: CompletionHandler?) {
        val command = SetPushSoundRequest(sound, currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    handler?.onResult(null)
                }

                is Response.Failure -> handler?.onResult(response.e)
            }
        }
    }

    /**
     * Same shape as getPushSound: a missing name gives an empty string, and a failure gives null
     * plus the exception.
     */
    fun getPushTemplate(currentUser: User?, handler: PushTemplateHandler?) {
        val command = GetPushTemplateRequest(currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    val name = json.getValueOrNull<String>("name").orEmpty()
                    handler?.onResult(name, null)
                }

                is Response.Failure -> handler?.onResult(null, response.e)
            }
        }
    }

    /**
     * templateName is passed to the request without validation.
     */
    fun setPushTemplate(currentUser: User?, templateName: String, handler: CompletionHandler?) {
        val command = SetPushTemplateRequest(templateName, currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    handler?.onResult(null)
                }

                is Response.Failure -> handler?.onResult(response.e)
            }
        }
    }

    fun getPushTriggerOption(currentUser: User?, handler: PushTriggerOptionHandler?) {
        val command = GetPushTriggerOptionRequest(currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    val json = response.value
                    // A missing push_trigger_option reaches PushTriggerOption.from as an empty
                    // string, so the handler gets whatever that method returns for empty text.
                    val option =
                        PushTriggerOption.from(json.getValueOrNull<String>("push_trigger_option").orEmpty())
                    handler?.onResult(option, null)
                }

                is Response.Failure -> handler?.onResult(null, response.e)
            }
        }
    }

    /**
     * Success and failure map to null and the exception, like the other setters.
     */
    fun setPushTriggerOption(
        currentUser: User?,
        pushTriggerOption: PushTriggerOption,
        handler: CompletionHandler?
    ) {
        val command = SetPushTriggerOptionRequest(pushTriggerOption, currentUser)
        context.requestQueue.send(command) { response ->
            when (response) {
                is Response.Success -> {
                    handler?.onResult(null)
                }

                is Response.Failure -> handler?.onResult(response.e)
            }
        }
    }
}

// Converts a JSON element to the requested type; returns null when the conversion fails.
private inline fun <reified T : Any> JsonElement.toValueOrNull(): T? {
    // Branches on the reified type's class, because Gson has a separate accessor for each type.
    // Any type not listed falls to the else branch and yields null without throwing.
    return try {
        when (T::class) {
            Byte::class -> asByte as T
            Short::class -> asShort as T
            Int::class -> asInt as T
            Long::class -> asLong as T
            Float::class -> asFloat as T
            Double::class -> asDouble as T
            BigDecimal::class -> asBigDecimal as T
            BigInteger::class -> asBigInteger as T
            Char::class -> asCharacter as T
            // A numeric primitive also converts here, giving the number's text, so getSnoozePeriod
            // can parse timestamps sent as numbers.
            String::class -> asString as T
            Boolean::class -> asBoolean as T
            JsonObject::class -> asJsonObject as T
            JsonPrimitive::class -> asJsonPrimitive as T
            JsonArray::class -> asJsonArray as T
            JsonNull::class -> asJsonNull as T
            JsonElement::class -> this as T
            else -> null
        }
    } catch (e: Exception) {
        // Failed conversions of JsonNull are expected and stay silent. Only a value of the wrong
        // shape is logged, at dev level, before null is returned.
        if (this !is JsonNull) {
            Logger.dev("Json parse expected : ${T::class.java.simpleName}, actual: $this")
        }
        null
    }
}

// Reads the value stored under the key as the requested type; returns null when absent or not convertible.
private inline fun <reified T : Any> JsonObject.getValueOrNull(key: String): T? {
    // An absent key returns null without logging.
    if (!has(key)) return null
    return try {
        // Primitives go through toValueOrNull for conversion, while objects and arrays are cast
        // directly. Because T is reified, a mismatched cast throws into the catch below. An
        // explicit JSON null lands in the else branch and returns null.
        when (get(key)) {
            is JsonPrimitive -> this[key].toValueOrNull<T>()
            is JsonObject -> this[key] as T
            is JsonArray -> this[key] as T
            else -> null
        }
    } catch (e: Exception) {
        // Logged at debug level, unlike the dev-level log in toValueOrNull.
        Logger.d(e)
        null
    }
}
