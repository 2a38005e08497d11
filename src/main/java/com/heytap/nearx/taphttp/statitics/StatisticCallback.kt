package com.heytap.nearx.taphttp.statitics

/** The host's own statistics receiver (a HeyCenter component). */
interface StatisticCallback
