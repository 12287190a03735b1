package com.sendbird.android.internal.main

import com.sendbird.android.internal.network.RequestQueue
import com.sendbird.android.user.User

/**
 * What the library's parts share: the queue that sends requests to the API server at [apiHost]
 * (for example `http://localhost:8090`), and the user that is logged in, if any.
 */
internal class SendbirdContext(apiHost: String) {
    val requestQueue: RequestQueue = RequestQueue(apiHost)

    var currentUser: User? = null
}
