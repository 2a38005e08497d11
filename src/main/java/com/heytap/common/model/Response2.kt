package com.heytap.common.model

import okhttp3.httpdns.IpInfo

/** The answer to a [Request2]: the addresses found and a code saying by whom (100: HTTP DNS). */
class Response2 private constructor(val request: Request2, private val ipList: List<IpInfo>, val code: Int) {

    fun ipInfoList(): List<IpInfo> = ipList

    class Builder(private val request: Request2) {
        private var ipList: List<IpInfo> = emptyList()
        private var code = 0

        fun setIpList(ipList: MutableList<IpInfo>) = apply { this.ipList = ipList }

        fun setCode(code: Int) = apply { this.code = code }

        fun build() = Response2(request, ipList, code)
    }
}
