/*
 * Checks GroupChannelListQueryParams without a server: the member filters that share one slot,
 * copies that do not follow later changes to their source, and JSON written by toJson and read
 * back by fromJson. Unreadable or unknown values read by fromJson are expected to fall back to the
 * defaults a fresh instance writes, and a round trip is expected to give the same JSON.
 */
package com.sendbird.android.params

import com.sendbird.android.channel.query.GroupChannelListQuery.FilterMode
import com.sendbird.android.channel.query.GroupChannelListQueryOrder
import com.sendbird.android.channel.query.HiddenChannelFilter
import com.sendbird.android.channel.query.QueryType
import com.sendbird.android.channel.query.SearchField
import com.sendbird.android.json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class GroupChannelListQueryParamsTest {
    /**
     * Reads the five member filters in a fixed order, so one list shows which slot is filled.
     */
    private fun filters(p: GroupChannelListQueryParams) = listOf(
        p.nicknameContainsFilter, p.nicknameStartsWithFilter, p.nicknameExactMatchFilter,
        p.userIdsIncludeFilter, p.userIdsExactFilter,
    )

    @Test
    fun memberFiltersShareOneSlotAndTheLastSetWins() {
        val params = GroupChannelListQueryParams()
        params.nicknameContainsFilter = "ab"
        // Setting the starts-with filter clears the contains filter set just before.
        params.nicknameStartsWithFilter = "c"
        assertEquals(listOf(null, "c", null, null, null), filters(params))
        params.setUserIdsIncludeFilter(listOf("a"), QueryType.OR)
        assertEquals(listOf(null, null, null, listOf("a"), null), filters(params))
        // An empty list still counts as set and clears the include filter.
        params.userIdsExactFilter = emptyList()
        assertEquals(listOf(null, null, null, null, emptyList<String>()), filters(params))
        params.nicknameExactMatchFilter = ""
        // Setting the include filter to null clears the slot, leaving all five null.
        params.setUserIdsIncludeFilter(null, QueryType.AND)
        assertEquals(listOf(null, null, null, null, null), filters(params))
        // The query type stays OR from the earlier call: the AND passed with a null list does not
        // take effect.
        assertEquals(FilterMode.ALL to QueryType.OR, params.filterMode to params.userIdsIncludeFilterQueryType)
    }

    @Test
    fun copyIsIndependentOfItsSource() {
        val source = GroupChannelListQueryParams(channelUrlsFilter = mutableListOf("u"))
        source.setUserIdsIncludeFilter(listOf("a"), QueryType.OR)
        source.setSearchFilter(listOf(SearchField.CHANNEL_NAME), "q")
        source.setMetaDataValuesFilter("k", listOf("v"))
        val copy = source.copy(limit = 5)
        val before = copy.toJson()
        assertEquals(5, copy.limit)
        // The copy's JSON is the source's with only the limit changed to 5.
        assertEquals(source.toJson().asJsonObject.apply { addProperty("limit", 5) }, before)
        (source.channelUrlsFilter as MutableList).add("x")
        // After the x added to the source's own list, more changes follow; the copy must still
        // write the JSON taken before them, so it holds its own list.
        source.nicknameContainsFilter = "n"
        source.setMetaDataValueStartsWithFilter("j", "p")
        source.limit = 9
        assertEquals(before, copy.toJson())
    }

    @Test
    fun toJsonWritesTheSettingsAndOneMetadataBranch() {
        val params = GroupChannelListQueryParams(order = GroupChannelListQueryOrder.CHANNEL_NAME_ALPHABETICAL)
        val plain = params.toJson().asJsonObject
        // Unset filters write nothing; only these settings appear, with their defaults.
        assertEquals(json("""{"limit":20,"include_empty":false,"include_frozen":true,"include_metadata":true,""" +
            """"order":"channel_name_alphabetical","filter_mode":"all","query_type":"and","member_state":"all",""" +
            """"super_channel_filter":"all","public_channel_filter":"all","unread_channel_filter":"all",""" +
            """"hidden_channel_filter":"unhidden"}"""), plain)
        params.setMetaDataValueStartsWithFilter("k", "p")
        // The values filter replaces the starts-with filter set before it, so only one metadata
        // branch is written.
        params.setMetaDataValuesFilter("k", listOf("a"))
        val values = params.toJson().asJsonObject
        assertEquals("""["a"]""" to "k", values["metadata_values"].toString() to values["metadata_key"].asString)
        assertFalse(values.has("metadata_value_startswith"))
        // Setting starts-with again replaces the values filter in turn.
        params.setMetaDataValueStartsWithFilter("k", "p")
        val prefix = params.toJson().asJsonObject
        assertEquals("p" to "k", prefix["metadata_value_startswith"].asString to prefix["metadata_key"].asString)
        // An empty values list drops the metadata key too.
        params.setMetaDataValuesFilter("k", emptyList())
        assertFalse(params.toJson().asJsonObject.has("metadata_key"))
    }

    @Test
    fun fromJsonFallsBackToTheDefaults() {
        // An object as limit, values without a key and an unknown hidden filter are all unreadable
        // here.
        val params = GroupChannelListQueryParams.fromJson(json("""{"limit":{},"metadata_values":["a"],"hidden_channel_filter":"x"}"""))
        // search_fields is removed before comparing, so only the other fields must match a fresh
        // instance.
        assertEquals(GroupChannelListQueryParams().toJson(), params.toJson().asJsonObject.apply { remove("search_fields") })
        assertEquals(HiddenChannelFilter.UNHIDDEN to emptyList<SearchField>(), params.hiddenChannelFilter to params.searchFields)
        // Values without a key leave no key.
        assertNull(params.metaDataKey)
        // A limit given as the text "30" is read as 30.
        assertEquals(30, GroupChannelListQueryParams.fromJson(json("""{"limit":"30"}""")).limit)
    }

    @Test
    fun fromJsonReadsBackWhatToJsonWrites() {
        val params = GroupChannelListQueryParams(
            order = GroupChannelListQueryOrder.CHRONOLOGICAL, includeEmpty = true, includeFrozen = false,
            hiddenChannelFilter = HiddenChannelFilter.ALL, metaDataOrderKeyFilter = "o", customTypeStartsWithFilter = "c",
            channelUrlsFilter = listOf("u"), channelNameContainsFilter = "n", customTypesFilter = listOf("t"), limit = 7,
        )
        params.setUserIdsIncludeFilter(listOf("a", "b"), QueryType.OR)
        params.setSearchFilter(listOf(SearchField.MEMBER_NICKNAME, SearchField.CHANNEL_NAME), "q")
        params.setMetaDataValueStartsWithFilter("k", "p")
        val read = GroupChannelListQueryParams.fromJson(params.toJson().asJsonObject)
        assertEquals(params.toJson(), read.toJson())
        // The include filter and its OR query type survive the round trip.
        assertEquals(listOf("a", "b") to QueryType.OR, read.userIdsIncludeFilter to read.userIdsIncludeFilterQueryType)
    }
}
