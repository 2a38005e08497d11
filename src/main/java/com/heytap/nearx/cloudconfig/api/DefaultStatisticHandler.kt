package com.heytap.nearx.cloudconfig.api

import android.content.Context
import com.heytap.common.Logger

/** Used when the host hands in no handler: the events go to the log. */
class DefaultStatisticHandler(private val context: Context, private val logger: Logger) : StatisticHandler {
    override fun recordCustomEvent(
        context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>
    ) {
        logger.debug("Statistics", "event $appId/$categoryId/$eventId: $map")
    }
}
