package com.heytap.nearx.taphttp.statitics.bean

/** The repeated DNS, connect and TLS timings (ms) of one connect attempt. */
class ExtraTime {
    var dns = 0L
    var connect = 0L
    var tls = 0L

    fun reset() {
        dns = 0
        connect = 0
        tls = 0
    }

    override fun toString() = "dns=$dns,connect=$connect,tls=$tls"
}
