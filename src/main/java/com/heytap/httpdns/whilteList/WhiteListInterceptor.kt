package com.heytap.httpdns.whilteList

import com.heytap.common.Logger
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.model.Response2
import com.heytap.httpdns.device.DnsCodes

/**
 * First link of the lookup chain: flags a white-listed host (under CODE_HOST_NOT_IN_WHITE_LIST,
 * which DnsCombineInterceptor reads as "may use HTTP DNS") and a host forced to local DNS.
 */
internal class WhiteListInterceptor(
    private val whiteLogic: DomainWhiteLogic,
    private val logger: Logger
) : LookupInterceptor {

    override fun intercept(chain: LookupInterceptor.Chain): Response2 {
        val request = chain.request()
        val host = request.getAddress().host
        val inWhiteList = whiteLogic.isHostInWhiteList(host)
        logger.verbose("WhiteListInterceptor", "host $host in white list: $inWhiteList")
        request.put(DnsCodes.getCodeHostNotInWhiteList(), inWhiteList.toString())
        request.put(DnsCodes.getCodeForceLocal(), whiteLogic.isForceLocalDns(host).toString())
        return chain.proceed(request)
    }
}
