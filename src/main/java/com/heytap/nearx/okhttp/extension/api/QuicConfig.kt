/*
 * Holds QUIC settings as read-only values; @JvmOverloads lets Java callers omit trailing defaulted
 * arguments.
 */
package com.heytap.nearx.okhttp.extension.api

data class QuicConfig @JvmOverloads constructor(
    val maxIdleTime: Int = 0,
    val hostVerify: Boolean = true,
    val keepAliveUdpPing: Long = 10000
)
