package com.sendbird.android.params

/** Settings of a friend list query: how many friends one page holds. */
class FriendListQueryParams(var limit: Int = 20)
