/*
 * Holds the settings for a group channel list request and turns them into the JSON object sent
 * with it. Callers build or change a params object through its mutable properties, and copy makes
 * an independent snapshot so later changes to one object don't reach the other. toJson reads every
 * setting at call time, so it reflects the current state, including the user-id, search and
 * metadata settings that are not constructor parameters.
 */
package com.sendbird.android.params

import com.sendbird.android.channel.SuperChannelFilter
import com.sendbird.android.channel.query.GroupChannelListQueryOrder
import com.sendbird.android.channel.query.HiddenChannelFilter
import com.sendbird.android.channel.query.MyMemberStateFilter
import com.sendbird.android.channel.query.PublicChannelFilter
import com.sendbird.android.channel.query.UnreadChannelFilter
import com.sendbird.android.internal.utils.addIfNonNull
import com.sendbird.android.shadow.com.google.gson.JsonElement
import com.sendbird.android.shadow.com.google.gson.JsonObject

public class GroupChannelListQueryParams @JvmOverloads constructor(
  public var order: GroupChannelListQueryOrder = GroupChannelListQueryOrder.LATEST_LAST_MESSAGE,
  public var includeEmpty: Boolean = false,
  public var includeFrozen: Boolean = false,
  public var includeMetadata: Boolean = false,
  public var superChannelFilter: SuperChannelFilter = SuperChannelFilter.ALL,
  public var publicChannelFilter: PublicChannelFilter = PublicChannelFilter.ALL,
  public var unreadChannelFilter: UnreadChannelFilter = UnreadChannelFilter.ALL,
  public var hiddenChannelFilter: HiddenChannelFilter = HiddenChannelFilter.UNHIDDEN,
  public var myMemberStateFilter: MyMemberStateFilter = MyMemberStateFilter.ALL,
  public var metaDataOrderKeyFilter: String? = null,
  public var customTypeStartsWithFilter: String? = null,
  public var channelUrlsFilter: List<String>? = null,
  public var channelNameContainsFilter: String? = null,
  public var customTypesFilter: List<String>? = null,
  public var limit: Int = 0
) {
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

  public companion object
}
