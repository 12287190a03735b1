package com.sendbird.android.params

import com.sendbird.android.channel.SuperChannelFilter
import com.sendbird.android.channel.query.GroupChannelListQuery
import com.sendbird.android.channel.query.GroupChannelListQueryOrder
import com.sendbird.android.channel.query.HiddenChannelFilter
import com.sendbird.android.channel.query.MyMemberStateFilter
import com.sendbird.android.channel.query.PublicChannelFilter
import com.sendbird.android.channel.query.QueryType
import com.sendbird.android.channel.query.SearchField
import com.sendbird.android.channel.query.UnreadChannelFilter
import com.sendbird.android.internal.log.Logger
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger

class GroupChannelListQueryParams {
    /** The key used to search in the metadata of group channels. */
    var metaDataKey: String? = null
        private set

    /** The prefix of the metadata value used to search group channels. */
    var metaDataValueStartsWith: String? = null
        private set

    /** The keyword used to search channels. */
    var searchQuery: String? = null
        private set

    /** A `userIds` query type. */
    var userIdsIncludeFilterQueryType: QueryType? = null
        private set

    companion object {
        internal fun fromJson(obj: JsonObject): GroupChannelListQueryParams {
            // Every key is optional. A missing key, a JSON null or a value of the wrong type reads
            // as null and falls back to the default after the elvis operator. For example,
            // {"limit": {}} fails the cast to Int inside getAsOrNull and gives 20, while {"limit":
            // "30"} is parsed from the string and gives 30.
            val limit = obj.getAsOrNull<Int>("limit") ?: 20
            val includeEmpty = obj.getAsOrNull<Boolean>("include_empty") ?: false
            val includeFrozen = obj.getAsOrNull<Boolean>("include_frozen") ?: true
            val includeMetadata = obj.getAsOrNull<Boolean>("include_metadata") ?: true
            // Each from call receives null when the key is missing or is not readable as a string,
            // and each from method decides how that null is mapped.
            val order = GroupChannelListQueryOrder.from(obj.getAsOrNull<String>("order"))
            val metaDataOrderKey: String? = obj.getAsOrNull<String>("meta_data_order_key")
            val filterMode = GroupChannelListQuery.FilterMode.from(obj.getAsOrNull<String>("filter_mode"))
            val queryType = QueryType.from(obj.getAsOrNull<String>("query_type"))
            // Entries that cannot be read as strings are dropped, and numbers are kept as their
            // text, so ["a", 5, null, {}] becomes ["a", "5"]. A missing array leaves this list
            // null rather than empty.
            val userIdsIncludeFilter: List<String>? =
                obj.getAsOrNull<JsonArray>("filter")?.mapNotNull { it.getAsOrNull<String>() }
            val customTypeStartsWith: String? = obj.getAsOrNull<String>("custom_type_starts_with")
            val myMemberStateFilter = MyMemberStateFilter.from(obj.getAsOrNull<String>("member_state"))
            val channelUrls: List<String>? =
                obj.getAsOrNull<JsonArray>("channel_urls")?.mapNotNull { it.getAsOrNull<String>() }
            val nameContains: String? = obj.getAsOrNull<String>("name_contains")
            val searchQueryValue: String? = obj.getAsOrNull<String>("search_query")
            // Unlike the other lists, this one is never null. A missing array becomes an empty
            // list, and names for which SearchField.from returns null are skipped.
            val searchFieldsValue: List<SearchField> =
                (obj.getAsOrNull<JsonArray>("search_fields")?.mapNotNull { it.getAsOrNull<String>() } ?: emptyList())
                    .mapNotNull { SearchField.from(it) }
            val customTypes: List<String>? =
                obj.getAsOrNull<JsonArray>("custom_types")?.mapNotNull { it.getAsOrNull<String>() }
            val superChannelFilter = SuperChannelFilter.from(obj.getAsOrNull<String>("super_channel_filter"))
            val publicChannelFilter = PublicChannelFilter.from(obj.getAsOrNull<String>("public_channel_filter"))
            val unreadChannelFilter = UnreadChannelFilter.from(obj.getAsOrNull<String>("unread_channel_filter"))
            val hiddenChannelFilter = HiddenChannelFilter.from(obj.getAsOrNull<String>("hidden_channel_filter"))

            // Metadata values take precedence over a value prefix; without either the key is dropped.
            var metaDataKeyValue: String? = null
            var metaDataValueStartsWithValue: String? = null
            var metaDataValues: List<String>? = null
            val key = obj.getAsOrNull<String>("metadata_key")
            // The metadata values and the prefix are read only when metadata_key is present, so
            // either one sent without a key is ignored.
            if (key != null) {
                val values = obj.getAsOrNull<JsonArray>("metadata_values")
                    ?.mapNotNull { it.getAsOrNull<String>() }
                    ?.toList()
                val valueStartsWith = obj.getAsOrNull<String>("metadata_value_startswith")
                // An empty array counts as no values. So {"metadata_key": "k", "metadata_values":
                // [], "metadata_value_startswith": "ab"} takes the prefix branch and yields key
                // "k" with prefix "ab". An empty prefix string is likewise treated as absent.
                if (!values.isNullOrEmpty()) {
                    metaDataKeyValue = key
                    metaDataValues = values
                } else if (!valueStartsWith.isNullOrEmpty()) {
                    metaDataKeyValue = key
                    metaDataValueStartsWithValue = valueStartsWith
                }
            }

            // Arguments are passed by position, so their order must follow the constructor's
            // parameter list exactly. Swapping adjacent values of the same type, such as the three
            // Booleans, would still compile.
            return GroupChannelListQueryParams(
                order,
                includeEmpty,
                includeFrozen,
                includeMetadata,
                superChannelFilter,
                publicChannelFilter,
                unreadChannelFilter,
                hiddenChannelFilter,
                myMemberStateFilter,
                metaDataOrderKey,
                customTypeStartsWith,
                channelUrls,
                nameContains,
                customTypes,
                limit
            ).apply {
                // The remaining values are applied after construction. The direct assignments
                // below can reach the private setters because the companion object is declared
                // inside the class.
                setFilterMode(filterMode)
                setFilter(userIdsIncludeFilter)
                this.userIdsIncludeFilterQueryType = queryType
                this.searchQuery = searchQueryValue
                setSearchFields(searchFieldsValue)
                this.metaDataKey = metaDataKeyValue
                this.metaDataValueStartsWith = metaDataValueStartsWithValue
                // This receives null whenever the prefix branch was taken or neither branch was
                // taken.
                setMetaDataValues(metaDataValues)
            }
        }
    }
}

/**
 * Reads the value of [key] as [T]. Primitives are converted, objects and arrays are cast,
 * and anything that fails is logged and yields `null`.
 */
private inline fun <reified T> JsonObject.getAsOrNull(key: String): T? {
    // An absent key returns null before any lookup. A key that is present with a JSON null value
    // reaches the else branch and also returns null, without logging.
    if (!has(key)) return null
    return try {
        // Because T is reified, the cast on objects and arrays is checked at run time. Asking for
        // Int when the value is an array throws ClassCastException, and the catch turns that into
        // null.
        when (get(key)) {
            is JsonPrimitive -> {
                val element = get(key)
                element.getAsOrNull<T>()
            }
            is JsonObject, is JsonArray -> get(key) as T
            else -> null
        }
    } catch (e: Exception) {
        Logger.d(e)
        null
    }
}

/** Converts this element to [T], logging elements that cannot be converted. */
private inline fun <reified T> JsonElement.getAsOrNull(): T? {
    return try {
        // Dispatch is on the reified class, so only the listed types convert. Any other T returns
        // null without an exception or a log entry.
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
            String::class -> asString as T
            // A non-boolean primitive is parsed as text rather than rejected. So "yes" or 1 yields
            // false instead of null, and the caller's default is not used.
            Boolean::class -> asBoolean as T
            JsonObject::class -> asJsonObject as T
            JsonPrimitive::class -> asJsonPrimitive as T
            JsonArray::class -> asJsonArray as T
            JsonNull::class -> asJsonNull as T
            JsonElement::class -> this as T
            else -> null
        }
    } catch (e: Exception) {
        // Explicit nulls, for instance inside arrays, are dropped without logging. Any other
        // failed conversion is logged.
        if (this !is JsonNull) {
            // javaObjectType gives the boxed class name, so a request for Int is reported as
            // Integer.
            Logger.dev("Json parse expected : ${T::class.javaObjectType.simpleName}, actual: $this")
        }
        null
    }
}
