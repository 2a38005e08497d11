package com.heytap.common.model

import com.heytap.ipswitcher.strategy.IpStrategy
import okhttp3.httpdns.IpInfo

/**
 * The answer to a [Request2]: the addresses found, a code saying by whom (100: HTTP DNS), and the
 * IP switcher's weight and strategy for them.
 */
class Response2 private constructor(
    val request: Request2,
    private val ipList: MutableList<IpInfo>,
    val code: Int,
    val weight: Int,
    val strategy: IpStrategy?
) {

    fun ipInfoList(): MutableList<IpInfo> = ipList

    fun newBuilder() = Builder(request).setIpList(ipList).setCode(code).weight(weight).strategy(strategy)

    class Builder(private val request: Request2) {
        private var ipList: MutableList<IpInfo> = mutableListOf()
        private var code = 0
        private var weight = 0
        private var strategy: IpStrategy? = null

        fun setIpList(ipList: MutableList<IpInfo>) = apply { this.ipList = ipList }

        fun setCode(code: Int) = apply { this.code = code }

        fun weight(weight: Int) = apply { this.weight = weight }

        fun strategy(strategy: IpStrategy?) = apply { this.strategy = strategy }

        fun build() = Response2(request, ipList, code, weight, strategy)
    }
}
