package com.heytap.common.util

import okhttp3.httpdns.IpInfo

object WeightRandomizer {
    /**
     * Puts [list] in a random order, in place, where an entry comes early with odds in proportion to
     * its weight (weights below 1 count as 1); returns it.
     */
    fun randomize(list: MutableList<IpInfo>, weightOf: (IpInfo) -> Int = { it.weight }): List<IpInfo> {
        val left = list.toMutableList()
        list.clear()
        while (left.isNotEmpty()) {
            val picked = WeightedPicker.pick(left, weightOf)!!
            left.remove(picked)
            list.add(picked)
        }
        return list
    }
}
