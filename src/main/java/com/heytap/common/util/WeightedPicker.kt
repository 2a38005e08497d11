package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import kotlin.random.Random

object WeightedPicker {
    /** One entry of [list], with odds in proportion to its weight (below 1 counts as 1); null for none. */
    fun pick(list: List<IpInfo>, weightOf: (IpInfo) -> Int = { it.weight }): IpInfo? {
        if (list.isEmpty()) return null
        var point = Random.nextLong(list.sumOf { weightOf(it).coerceAtLeast(1).toLong() })
        for (ipInfo in list) {
            point -= weightOf(ipInfo).coerceAtLeast(1)
            if (point < 0) return ipInfo
        }
        return list.last()
    }
}
