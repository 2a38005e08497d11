/*
 * Resolves a lookup request inside an interceptor chain: it either returns a response carrying an
 * IP list or hands the request to the next interceptor through chain.proceed. It first checks a
 * force-local flag on the request, then a per-host check made through the supplied local callback
 * or AllnetHttpDnsLogic. If either says yes, the request goes straight down the chain. Otherwise
 * it uses a domain-unit lookup when that feature is on and the request carries the
 * not-in-white-list flag, else an all-net lookup when that is enabled, else an empty list. A null
 * or empty result also defers to the chain.
 */
package com.heytap.httpdns.combine

import com.heytap.common.Logger
import com.heytap.common.model.Request2
import com.heytap.common.model.Response2
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.httpdns.allnet.AllnetHttpDnsLogic
import com.heytap.httpdns.allnet.LookupCallback
import com.heytap.httpdns.device.DnsCodes

class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsUnionLogic,
    private val logger: Logger?,
    private val domainUnitEnable: Boolean,
    private val allNetHttpDnsEnable: Boolean,
    private val localDns: LookupCallback?
) : LookupInterceptor {

    companion object {
        private const val logTag = "DnsCombineInterceptor"
    }

    override fun intercept(chain: LookupInterceptor.Chain): Response2 {
        val request = chain.request()

        // The request flag is tested first, and since || short-circuits, isForceLocal and its
        // lookup run only when the flag is absent or false.
        if (request.getBoolean(DnsCodes.getCodeForceLocal(), false) ||
            isForceLocal(request,localDns,dnsCombineLogic)
        ) {
            logger?.info(logTag, "domain force local dns")
            return chain.proceed(request)
        }

        val ignoreGlobal = request.getBoolean(DnsCodes.getCodeHostNotInWhiteList(), false)

        val ipList = if (domainUnitEnable && ignoreGlobal) {
            logger?.info(logTag, "enter domain unit and ipList")

            val (checkHostUnit, ipList) = dnsCombineLogic
                .lookupIpList(request.getAddress())

            // A non-null unit is stored on the request object, which is also the one passed to
            // chain.proceed if the returned list is empty.
            checkHostUnit?.run {
                request.put(
                    DnsCodes.getDomainUnitSet(),
                    this
                )
            }
            ipList
        } else {
            if (allNetHttpDnsEnable) {
                logger?.info(
                    logTag,
                    "dns unit ignore,for not in white list enter all net dns"
                )
                // The third argument is true exactly when the request is not HTTPS.
                AllnetHttpDnsLogic.lookup(
                    request.getAddress().host, request.getUrl(), !request.isHttps()
                )
            }else{
                logger?.info(
                    logTag,
                    "dns unit ignore,for not in white list and allNetHttpDnsEnable=$allNetHttpDnsEnable inWhite=$ignoreGlobal"
                )
                emptyList()
            }
        }

        // Example: an empty list from the unit lookup falls through to chain.proceed, while a list
        // of two IPs yields a response with code 100 holding a mutable copy of both.
        return if (ipList.isNullOrEmpty()) {
            chain.proceed(request)
        } else {
            Response2.Builder(chain.request())
                .setIpList(ipList.toMutableList())
                .setCode(100)
                .build()
        }
    }

    /**
     * Whether the host of [source] must be resolved by the local dns.
     */
    fun isForceLocal(source: Request2,localDns: LookupCallback?,dnsCombineLogic: DnsUnionLogic):Boolean{
        // The supplied callback takes priority, and AllnetHttpDnsLogic is asked only when it is
        // null. Both receive the same context, host, port and URL.
        return if (localDns != null) {
            localDns.lookupWith(
                dnsCombineLogic.deviceResource.context,
                source.getAddress().host,
                source.getAddress().port,
                source.getUrl()
            )
        } else {
            AllnetHttpDnsLogic.lookupWith(
                dnsCombineLogic.deviceResource.context,
                source.getAddress().host, source.getAddress().port,
                source.getUrl()
            )
        }
    }

}
