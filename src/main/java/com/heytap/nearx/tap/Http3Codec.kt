package com.heytap.nearx.tap

import com.heytap.common.Logger
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient

/** The OkHttp fork's exchange over one [Http3Connection] stream (its members are the fork's). */
internal class Http3Codec(
    private val client: OkHttpClient,
    private val chain: Interceptor.Chain,
    private val allocation: RealStreamAllocation,
    private val connection: Http3Connection,
    private val logger: Logger
) : ExchangeCodec
