/*
 * Reports one statistics event through the 2.0 tracking SDK by copying every map entry onto a
 * single event and committing it under the HttpStatHelper.APP_CODE context. The result is false
 * only for NoClassDefFoundError and true in every other case.
 */
package com.heytap.nearx.taphttp.statitics

import com.heytap.common.Logger
import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent

/**
 * StatisticV2
 *
 * @Description: 对接平台2.0统计器
 */
object StatisticV2 {
    fun statistic(logger: Logger, map: Map<String, String>, eventId: String): Boolean {
        return try {
            // When the helper is not initialized, nothing is reported, and control falls through
            // to return true.
            if (NearxTrackHelper.hasInit) {
                val event = TrackEvent("", eventId)

                for ((key, value) in map) {
                    event.add(key, value)
                }

                event.commit(TrackContext.get(HttpStatHelper.APP_CODE))
                logger.debug("Statistics-Helper", "统计数据已通过2.0上报")
                return true
            }
            true
        } catch (e: Exception) {
            // Any Exception from building or committing the event is swallowed and still yields
            // true.
            true
        } catch (e: Throwable) {
            // A missing tracking SDK on the classpath means the report could not be made
            if (e is NoClassDefFoundError) {
                false
            } else {
                true
            }
        }
    }
}
