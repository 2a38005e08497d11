package com.heytap.common.interceptor

import com.heytap.common.model.Request2
import com.heytap.common.model.Response2

/** One link of a HeyCenter's lookup chain: answers a request or passes it on. */
interface LookupInterceptor {
    fun intercept(chain: Chain): Response2

    interface Chain {
        fun request(): Request2

        /** Runs the rest of the chain; its end is the local DNS. */
        fun proceed(request: Request2): Response2
    }
}
