package com.heytap.common.bean

/** The network a request goes over; DEFAULT leaves it to the system's routing. */
enum class NetworkType {
    WIFI, SUB_WIFI, CELLULAR, DEFAULT
}
