package com.heytap.common.model

/** Where an address came from. */
enum class DnsType(val value: Int) {
    TYPE_LOCAL(0), TYPE_HTTP(1), TYPE_HTTP_ALLNET(2)
}
