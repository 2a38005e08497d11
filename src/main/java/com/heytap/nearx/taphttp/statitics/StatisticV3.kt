/*
 * Reports one statistics event through the 3.0 TrackApi. The map becomes a JSONObject, which is
 * tracked under the given event group and event ID. The result is false only for
 * NoClassDefFoundError and true otherwise.
 */
package com.heytap.nearx.taphttp.statitics

import com.heytap.common.Logger
import com.oplus.nearx.track.TrackApi
import org.json.JSONObject

/**
 * StatisticV3
 *
 * @Description: 对接平台3.0统计器
 */
object StatisticV3 {

    fun statistic(logger: Logger, eventGroup: String, map: Map<String, String>, eventId: String): Boolean {
        return try {

            var jsonObject = map.toJSONObject()

            TrackApi.getInstance(20214L)
                    .track(eventGroup, eventId, jsonObject)

            logger.debug("Statistics-Helper", "统计数据已通过3.0上报")
            return true
        } catch (e: Exception) {
            // Any Exception from the JSON conversion or the track call is swallowed and still
            // yields true.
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

    /**
     * Each map entry becomes a string property of the JSONObject.
     */
    private fun Map<String, String>.toJSONObject(): JSONObject {
        var params = JSONObject()
        this@toJSONObject.forEach {
            params.put(it.key, it.value ?: "")
        }
        return params
    }
}
