/*
 * Holds the settings for a group channel list query as mutable properties, most of them plain
 * values with defaults. The member-based filters (nickname contains, starts with, exact match,
 * user IDs include and user IDs exact) all share one `filter` list and one `filterMode`, so only
 * one of them is in force at a time, and the last one set wins. The metadata value filters and the
 * search filter are set only through methods, which keep their related fields consistent. Each
 * list-valued getter hands back a fresh copy, so callers cannot change the stored state through a
 * returned list.
 */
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
import com.sendbird.android.internal.utils.addIfNonNull
import com.sendbird.android.shadow.com.google.gson.JsonArray
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import com.sendbird.android.shadow.com.google.gson.JsonPrimitive
import java.math.BigDecimal
import java.math.BigInteger

/**
 * Every constructor property can be changed after construction. Filters left null apply no
 * restriction. The default `hiddenChannelFilter` is UNHIDDEN rather than ALL, so hidden channels
 * are left out unless the caller asks for them.
 */
class GroupChannelListQueryParams @JvmOverloads constructor(
    var order: GroupChannelListQueryOrder = GroupChannelListQueryOrder.LATEST_LAST_MESSAGE,

    /** If set to TRUE, allows the results to include group channels that don't have any messages. */
    var includeEmpty: Boolean = false,

    /**
    * Optional. Whether frozen group channels are included in the results. The default is TRUE.
    *  */
    var includeFrozen: Boolean = true,

    /** Optional. If set to TRUE, it includes the metadata. The default is TRUE. */
    var includeMetadata: Boolean = true,

    /** Optional. If set to ONLY, includes only super group channels. If set to EXCLUDE, excludes super group channels. If set to ALL, includes both regular and super group channels.  */
    var superChannelFilter: SuperChannelFilter = SuperChannelFilter.ALL,

    /** Optional. If set to ONLY, it includes only public group channels. If set to EXCLUDE, it excludes public group channels. If set to ALL, it includes both public and private group channels. */
    var publicChannelFilter: PublicChannelFilter = PublicChannelFilter.ALL,

    /** Optional. If set to ONLY, it includes only unread group channels. If set to EXCLUDE, it includes only read group channels. If set to ALL, it includes both unread and read group channels. */
    var unreadChannelFilter: UnreadChannelFilter = UnreadChannelFilter.ALL,

    /** Optional. If set to HIDDEN, it includes only hidden group channels. If set to UNHIDDEN, it includes only unhidden group channels. If set to ALL, it includes both hidden and unhidden group channels. */
    var hiddenChannelFilter: HiddenChannelFilter = HiddenChannelFilter.UNHIDDEN,

    /**  Optional. If set to JOINED, it includes group channels joined by the current user. If set to NOT_JOINED, it includes only group channels that are not joined by the current user. If set to ALL, it includes both joined and not joined group channels. */
    var myMemberStateFilter: MyMemberStateFilter = MyMemberStateFilter.ALL,

    /** Optional. If specified, results only include group channels that contain specified metadata key. */
    var metaDataOrderKeyFilter: String? = null,

    /** Optional. If specified, results only include channels whose custom type starts with the filter value. */
    var customTypeStartsWithFilter: String? = null,

    /** Optional. If specified, results only include group channels whose url is exactly included in the list. */
    var channelUrlsFilter: List<String>? = null,

    /** Optional. If specified, results only include group channels that contain filter value in their name. */
    var channelNameContainsFilter: String? = null,

    /** Optional. If specified, results only include channels whose custom type exactly match values in array. */
    var customTypesFilter: List<String>? = null,

    /** Optional. A limit for the number of group channels returned by a single query. The default limit is set to 20. */
    var limit: Int = 20,

    ) {

    /**
     * Holds the value list for whichever member filter `filterMode` names: a single nickname
     * string, or a list of user IDs. It is null when no member filter is set.
     */
    internal var filter: List<String>? = null

    /**
     * Used by every member-filter getter to decide which of them owns `filter`. For example, after
     * `nicknameContainsFilter = "ab"` then `nicknameStartsWithFilter = "c"`, the contains getter
     * returns null and the starts-with getter returns "c".
     */
    internal var filterMode: GroupChannelListQuery.FilterMode = GroupChannelListQuery.FilterMode.ALL

    /**
     * Changed only by `setUserIdsIncludeFilter`. When that method clears the filter with null, the
     * previous query type stays.
     */
    var userIdsIncludeFilterQueryType: QueryType = QueryType.AND
        private set

    /**
     * Shared by both metadata value filters. Each setter overwrites it, so only one key is ever in
     * use.
     */
    var metaDataKey: String? = null
        private set

    // Stored and returned as copies.
    var metaDataValues: List<String>? = null
        get() = field?.toList()
        private set(value) {
            field = value?.toList()
        }

    var metaDataValueStartsWith: String? = null
        private set

    // Stored and returned as copies.
    var searchFields: List<SearchField>? = null
        get() = field?.toList()
        private set(value) {
            field = value?.toList()
        }

    var searchQuery: String? = null
        private set

    /**
     * A null or empty value resets the mode to ALL and clears `filter`. This also removes any
     * other member filter that was active, such as a user ID filter.
     */
    var nicknameContainsFilter: String?
        set(value) {
            if (!value.isNullOrEmpty()) {
                filterMode = GroupChannelListQuery.FilterMode.MEMBERS_NICKNAME_CONTAINS
                filter = listOf(value)
            } else {
                filterMode = GroupChannelListQuery.FilterMode.ALL
                filter = null
            }
        }
        get() {
            // Returns null whenever another member filter has taken over the shared state, even if
            // this filter was set earlier.
            return if (filterMode == GroupChannelListQuery.FilterMode.MEMBERS_NICKNAME_CONTAINS) filter?.firstOrNull() else null
        }

    /**
     * Follows the same shared-state rules as `nicknameContainsFilter`, under its own mode.
     */
    var nicknameStartsWithFilter: String?
        set(value) {
            if (!value.isNullOrEmpty()) {
                filterMode = GroupChannelListQuery.FilterMode.MEMBERS_NICKNAME_STARTS_WITH
                filter = listOf(value)
            } else {
                filterMode = GroupChannelListQuery.FilterMode.ALL
                filter = null
            }
        }
        get() {
            return if (filterMode == GroupChannelListQuery.FilterMode.MEMBERS_NICKNAME_STARTS_WITH) filter?.firstOrNull() else null
        }

    /**
     * Follows the same shared-state rules as `nicknameContainsFilter`, under its own mode.
     */
    var nicknameExactMatchFilter: String?
        set(value) {
            if (!value.isNullOrEmpty()) {
                filterMode = GroupChannelListQuery.FilterMode.MEMBERS_NICKNAME_EXACT_MATCH
                filter = listOf(value)
            } else {
                filterMode = GroupChannelListQuery.FilterMode.ALL
                filter = null
            }
        }
        get() {
            return if (filterMode == GroupChannelListQuery.FilterMode.MEMBERS_NICKNAME_EXACT_MATCH) filter?.firstOrNull() else null
        }

    /**
     * Read-only, because setting it also needs a query type. The value is set through
     * `setUserIdsIncludeFilter`.
     */
    val userIdsIncludeFilter: List<String>?
        get() {
            return if (filterMode == GroupChannelListQuery.FilterMode.MEMBERS_ID_INCLUDE_IN) filter?.toList() else null
        }

    var userIdsExactFilter: List<String>?
        set(value) {
            // Only null clears the filter here. An empty list still switches the mode to
            // MEMBERS_ID_EXACTLY_IN with an empty `filter`, unlike the nickname setters, which
            // treat empty as clearing.
            if (value == null) {
                filterMode = GroupChannelListQuery.FilterMode.ALL
                filter = null
            } else {
                filterMode = GroupChannelListQuery.FilterMode.MEMBERS_ID_EXACTLY_IN
                filter = value.toList()
            }
        }
        get() {
            return if (filterMode == GroupChannelListQuery.FilterMode.MEMBERS_ID_EXACTLY_IN) filter?.toList() else null
        }

    /**
     * Replaces any active member filter. A null list resets the mode to ALL and returns early,
     * before the query type is touched.
     */
    fun setUserIdsIncludeFilter(userIds: List<String>?, queryType: QueryType) {
        if (userIds == null) {
            filterMode = GroupChannelListQuery.FilterMode.ALL
            filter = null
            return
        }
        filterMode = GroupChannelListQuery.FilterMode.MEMBERS_ID_INCLUDE_IN
        userIdsIncludeFilterQueryType = queryType
        filter = userIds.toList()
    }

    // Applied only when both the fields and the query are non-empty.
    fun setSearchFilter(searchFields: List<SearchField>?, query: String?) {
        // If either argument is null or empty, nothing changes, and any earlier search settings
        // stay in place rather than being cleared.
        if (!searchFields.isNullOrEmpty() && !query.isNullOrEmpty()) {
            searchQuery = query
            this.searchFields = searchFields
        }
    }

    /**
     * Clearing the starts-with value makes this filter replace a starts-with filter set earlier,
     * so only the last metadata call takes effect.
     */
    fun setMetaDataValuesFilter(metaDataKey: String, metaDataValues: List<String>) {
        metaDataValueStartsWith = null
        this.metaDataKey = metaDataKey
        this.metaDataValues = metaDataValues.toList()
    }

    fun setMetaDataValueStartsWithFilter(metaDataKey: String, metaDataValueStartsWith: String) {
        // Clearing the value list makes this filter replace an exact-values filter set earlier,
        // which keeps the two metadata filters mutually exclusive.
        metaDataValues = null
        this.metaDataKey = metaDataKey
        this.metaDataValueStartsWith = metaDataValueStartsWith
    }

  /**
   * The member-state argument is named memberStateFilter here but sets the myMemberStateFilter
   * property. Any argument left out keeps this object's current value.
   */
  public fun copy(
    order: GroupChannelListQueryOrder = this.order,
    includeEmpty: Boolean = this.includeEmpty,
    includeFrozen: Boolean = this.includeFrozen,
    includeMetadata: Boolean = this.includeMetadata,
    superChannelFilter: SuperChannelFilter = this.superChannelFilter,
    publicChannelFilter: PublicChannelFilter = this.publicChannelFilter,
    unreadChannelFilter: UnreadChannelFilter = this.unreadChannelFilter,
    hiddenChannelFilter: HiddenChannelFilter = this.hiddenChannelFilter,
    memberStateFilter: MyMemberStateFilter = this.myMemberStateFilter,
    metaDataOrderKeyFilter: String? = this.metaDataOrderKeyFilter,
    customTypeStartsWithFilter: String? = this.customTypeStartsWithFilter,
    channelUrlsFilter: List<String>? = this.channelUrlsFilter,
    channelNameContainsFilter: String? = this.channelNameContainsFilter,
    customTypesFilter: List<String>? = this.customTypesFilter,
    limit: Int = this.limit
  ): GroupChannelListQueryParams {
    // Both list filters go through toList(), so the copy holds its own list instances and does not
    // share them with the source object.
    return GroupChannelListQueryParams(
      order = order,
      includeEmpty = includeEmpty,
      includeFrozen = includeFrozen,
      includeMetadata = includeMetadata,
      superChannelFilter = superChannelFilter,
      publicChannelFilter = publicChannelFilter,
      unreadChannelFilter = unreadChannelFilter,
      hiddenChannelFilter = hiddenChannelFilter,
      myMemberStateFilter = memberStateFilter,
      metaDataOrderKeyFilter = metaDataOrderKeyFilter,
      customTypeStartsWithFilter = customTypeStartsWithFilter,
      channelUrlsFilter = channelUrlsFilter?.toList(),
      channelNameContainsFilter = channelNameContainsFilter,
      customTypesFilter = customTypesFilter?.toList(),
      limit = limit
    ).also {
      // These settings are not constructor parameters, so they are set on the new object after it
      // is built. Their lists are copied with toList() for the same reason.
      it.filterMode = filterMode
      it.filter = filter?.toList()
      it.userIdsIncludeFilterQueryType = userIdsIncludeFilterQueryType
      it.searchQuery = searchQuery
      it.searchFields = searchFields?.toList()
      it.metaDataKey = metaDataKey
      it.metaDataValueStartsWith = metaDataValueStartsWith
      it.metaDataValues = metaDataValues?.toList()
    }
  }

  /**
   * Flags, limit and all enum filters are always written through addProperty using their value
   * fields. Optional strings and lists go through addIfNonNull instead.
   */
  internal fun toJson(): JsonElement {
    return JsonObject().apply {
      addProperty("limit", limit)
      addProperty("include_empty", includeEmpty)
      addProperty("include_frozen", includeFrozen)
      addProperty("include_metadata", includeMetadata)
      addProperty("order", order.value)
      addIfNonNull("meta_data_order_key", metaDataOrderKeyFilter)
      // filter_mode and query_type are written on every call, even when no user-id filter list is
      // present.
      addProperty("filter_mode", filterMode.value)
      addProperty("query_type", userIdsIncludeFilterQueryType.value)
      addIfNonNull("filter", filter)
      addIfNonNull("search_query", searchQuery)
      addIfNonNull("search_fields", searchFields?.map { it.value })
      addIfNonNull("custom_type_starts_with", customTypeStartsWithFilter)
      addProperty("member_state", myMemberStateFilter.value)
      addIfNonNull("channel_urls", channelUrlsFilter)
      addIfNonNull("name_contains", channelNameContainsFilter)
      addIfNonNull("custom_types", customTypesFilter)
      addProperty("super_channel_filter", superChannelFilter.value)
      addProperty("public_channel_filter", publicChannelFilter.value)
      addProperty("unread_channel_filter", unreadChannelFilter.value)
      addProperty("hidden_channel_filter", hiddenChannelFilter.value)

      // Exact metadata values take precedence over a value prefix.
      if (metaDataKey != null && !metaDataValues.isNullOrEmpty()) {
        // This branch needs both a key and a non-empty value list. For example, key "k" with
        // values ["a"] sends metadata_key and metadata_values and ignores any prefix.
        addProperty("metadata_key", metaDataKey)
        addIfNonNull("metadata_values", metaDataValues)
      } else if (metaDataKey != null && metaDataValueStartsWith?.isNotEmpty() == true) {
        // This branch is used only when the value list is null or empty and the prefix is
        // non-empty. With key "k", values [] and prefix "a", the request carries
        // metadata_value_startswith "a" and metadata_key "k". If the key is null, neither metadata
        // field is written.
        addProperty("metadata_value_startswith", metaDataValueStartsWith)
        addProperty("metadata_key", metaDataKey)
      }
    }
  }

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
            val filter: List<String>? =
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
                this.filterMode = filterMode
                this.filter = filter
                this.userIdsIncludeFilterQueryType = queryType
                this.searchQuery = searchQueryValue
                this.searchFields = searchFieldsValue
                this.metaDataKey = metaDataKeyValue
                this.metaDataValueStartsWith = metaDataValueStartsWithValue
                // This receives null whenever the prefix branch was taken or neither branch was
                // taken.
                this.metaDataValues = metaDataValues
            }
        }
    }
}

/**
 * Reads the value of [key] as [T]. Primitives are converted, objects and arrays are cast,
 * and anything that fails is logged and yields `null`.
 */
private inline fun <reified T : Any> JsonObject.getAsOrNull(key: String): T? {
    // An absent key returns null before any lookup. A key that is present with a JSON null value
    // reaches the else branch and also returns null, without logging.
    if (!has(key)) return null
    return try {
        // Because T is reified, the cast on objects and arrays is checked at run time. Asking for
        // Int when the value is an array throws ClassCastException, and the catch turns that into
        // null.
        when (get(key)) {
            is JsonPrimitive -> get(key).getAsOrNull<T>()
            is JsonObject, is JsonArray -> get(key) as T
            else -> null
        }
    } catch (e: Exception) {
        Logger.d(e)
        null
    }
}

/** Converts this element to [T], logging elements that cannot be converted. */
private inline fun <reified T : Any> JsonElement.getAsOrNull(): T? {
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
