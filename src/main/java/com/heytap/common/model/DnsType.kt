package com.heytap.common.model

/** Where an address came from. */
enum class DnsType(val value: Int) {
    TYPE_LOCAL(0), TYPE_HTTP(1), TYPE_HTTP_ALLNET(2);

    companion object {
        /** The type of [value]; TYPE_LOCAL for one that is not known. */
        fun fromValue(value: Int): DnsType = values().firstOrNull { it.value == value } ?: TYPE_LOCAL
    }
}
