/*
 * Records one custom statistics event; DefaultStatisticHandler sends such events to the log.
 */
package com.heytap.nearx.cloudconfig.api

import android.content.Context

interface StatisticHandler {
    fun recordCustomEvent(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
