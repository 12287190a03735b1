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

/**
 * Every constructor property can be changed after construction. Filters left null apply no
 * restriction. The default `hiddenChannelFilter` is UNHIDDEN rather than ALL, so hidden channels
 * are left out unless the caller asks for them.
 */
class GroupChannelListQueryParams(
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

}
