package com.heytap.httpdns.serverHost

/** Paths on an HTTP-DNS server host. */
object ServerApi {
    /** A host's unit set and addresses. */
    fun dnUnitSetPath(): String = "/v1/httpdns/dn"

    /** The all-net service's answers. */
    fun allnetPath(): String = "/v1/allnet/d"

    object Path {
        /** The hosts that go through HTTP DNS. */
        fun whiteList(): String = "/v1/httpdns/whitelist"
    }
}
