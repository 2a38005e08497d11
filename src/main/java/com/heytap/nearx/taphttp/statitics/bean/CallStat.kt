/*
 * Holds one call's statistics as mutable fields that HttpStatHelper fills and later reads: the
 * common part records the target and DNS type, and the QUIC and HTTP parts record their timings
 * and error text.
 */
package com.heytap.nearx.taphttp.statitics.bean

import com.heytap.common.bean.NetworkType
import java.util.concurrent.CopyOnWriteArrayList

/** The statistics of one call: what it reached and how, and its timings (ms) per attempt. */
class CallStat(val host: String, val path: String, val networkType: NetworkType) {
    val commonStat = CommonStat()
    val quicStat = QuicStat()
    val httpStat = HttpStat()
    var code = 0
    var bodyException = false

    class CommonStat {
        /**
         * Copy-on-write lists let appends and the reporting iteration run on different threads
         * without a lock.
         */
        val protocols: MutableList<String> = CopyOnWriteArrayList()
        /**
         * Empty strings and zeros mean the value was never recorded, and the report sends them as
         * they are.
         */
        var targetIp = ""
        var protocol = ""
        var dnsType = ""
    }

    class QuicStat {
        var quicDomain = ""
        var quicStartTime = 0L
        var quicDnsTime = 0L
        var quicConnectTime = 0L
        var quicRtt = 0L
        var quicHeaderTime = 0L
        var quicBodyTime = 0L
        val quicErrorMessage = StringBuilder()
    }

    class HttpStat {
        val extraTimes: MutableList<String> = CopyOnWriteArrayList()
        val dnsTimes: MutableList<Long> = CopyOnWriteArrayList()
        val connectTimes: MutableList<Long> = CopyOnWriteArrayList()
        val tlsTimes: MutableList<Long> = CopyOnWriteArrayList()
        val requestTimes: MutableList<Long> = CopyOnWriteArrayList()
        val responseHeaderTimes: MutableList<Long> = CopyOnWriteArrayList()
        var bodyTime = 0L
        val errorMessage = StringBuilder()
    }
}
