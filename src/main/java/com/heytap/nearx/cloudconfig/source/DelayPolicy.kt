/*
 * Decides when a config update check may run and how long to wait before it, from a six-value
 * comma-separated setting. loadIntervalParams must run first: it restores the last check time and
 * the setting from ConfigPreferences. The save methods update both the in-memory copy and the
 * stored copy. The setting is parsed into an IntervalTimeParams, which isDecentralized,
 * isIntervalElapsed and getRandomDelay then read together with the last check time.
 */
package com.heytap.nearx.cloudconfig.source

import android.text.TextUtils
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.store.prefs.ConfigPreferences

class DelayPolicy(cloudConfigCtrl: CloudConfigCtrl) {

    /**
     * Time of the last check in epoch milliseconds, set by loadIntervalParams or
     * saveLastCheckTime.
     */
    private var lastCheckTime = 0L

    private val logger = cloudConfigCtrl.logger

    private var intervalParameter: IntervalTimeParams = IntervalTimeParams()

    fun saveLastCheckTime(lastCheckUpdateTimeKey: String, time: Long) {
        lastCheckTime = time
        ConfigPreferences.put(lastCheckUpdateTimeKey, time)
    }

    fun saveIntervalParams(intervalParamsKey: String, partingProductMinutes: String) {
        // The raw string is stored rather than the parsed result, so each later load draws a new
        // random interval.
        intervalParameter = parseDiscreteParams(partingProductMinutes)
        ConfigPreferences.put(intervalParamsKey, partingProductMinutes)
    }

    private fun parseDiscreteParams(partingProductMinutes: String): IntervalTimeParams {
        val params = IntervalTimeParams()
        val values = splitDiscreteParams(partingProductMinutes)
        params.decentralizedSwitch = values[0]
        params.intervalRandom = values[1]
        params.maxInterval = values[2]
        params.discreteTime1 = values[3]
        params.discreteTime2 = values[4]
        return params
    }

    /**
     * Turns the six comma-separated values into the switch, a random interval between the
     * second and third values, and three durations; minute values become milliseconds.
     */
    private fun splitDiscreteParams(partingProductMinutes: String): List<Long> {
        try {
            val strs = partingProductMinutes.split(",", ignoreCase = false)
            if (strs.size != 6) {
                logger.debug("Delay", "服务端设置未配置离散参数或格式不正确")
                // The zeros leave the switch off and every interval and delay at zero.
                return defaultParams
            }
            // Example: "1,1440,2880,10080,3,10" gives switch 1, an interval drawn from 86,400,000
            // to 172,800,000 ms, then 604,800,000, 180,000 and 600,000 ms. A second value above
            // the third makes the range empty, so random() throws and the defaults are returned.
            return listOf(
                strs[0].toLong(),
                (strs[1].toLong() * 60 * 1000..strs[2].toLong() * 60 * 1000).random(),
                strs[3].toLong() * 60 * 1000,
                strs[4].toLong() * 60 * 1000,
                strs[5].toLong() * 60 * 1000
            )
        } catch (e: Exception) {
            logger.debug("Delay", "服务端设置未配置离散参数或格式不正确")
            return defaultParams
        }
    }

    /**
     * 是否需要离散化
     */
    fun isDecentralized(): Boolean {
        return intervalParameter.decentralizedSwitch == 1L
    }

    /**
     * 获取是否满足拉取离散参数的间隔时间
     */
    fun isIntervalElapsed(): Boolean =
        if (System.currentTimeMillis() - lastCheckTime >= intervalParameter.intervalRandom) {
            true
        } else {
            logger.debug("Delay", "当前时间不满足请求必须间隔时间:${intervalParameter.intervalRandom / 1000 / 60}minutes")
            false
        }

    fun getRandomDelay(): Long {
        val time = System.currentTimeMillis() - lastCheckTime
        // With the built-in values, 8 days since the last check allow up to 180,000 ms of delay,
        // and 1 day allows up to 600,000 ms.
        val discreteTime = if (time >= intervalParameter.maxInterval) {
            logger.debug("Delay", "离散时间1: ${intervalParameter.discreteTime1 / 1000}seconds")
            intervalParameter.discreteTime1
        } else {
            logger.debug("Delay", "离散时间2: ${intervalParameter.discreteTime2 / 1000}seconds")
            intervalParameter.discreteTime2
        }
        // The range includes zero, and zero parameters always give 0.
        val randomTime = (0..discreteTime).random()
        logger.debug("Delay", "请求延迟时间: ${randomTime / 1000}seconds")
        return randomTime
    }

    fun loadIntervalParams(
        isProductVersion: Boolean,
        intervalParamsKey: String,
        lastCheckUpdateTimeKey: String
    ) {
        val intervalParams = ConfigPreferences.getString(intervalParamsKey)
        lastCheckTime = ConfigPreferences.getLong(lastCheckUpdateTimeKey)
        // TextUtils.isEmpty is also true for null, so the value that reaches the !! below is never
        // null.
        if (TextUtils.isEmpty(intervalParams)) {
            // Only product builds fall back to a built-in setting with the switch on; other builds
            // get all zeros.
            if (isProductVersion) {
                intervalParameter = parseDiscreteParams("1,1440,2880,10080,3,10")
            } else {
                intervalParameter = IntervalTimeParams()
            }
        } else {
            intervalParameter = parseDiscreteParams(intervalParams!!)
        }
        logger.debug("Delay", "intervalParameter is $intervalParameter")
    }

    companion object {
        private val defaultParams = listOf(0L, 0L, 0L, 0L, 0L, 0L)
    }
}
