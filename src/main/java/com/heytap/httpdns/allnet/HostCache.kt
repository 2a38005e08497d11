/*
 * Holds one host's all-net addresses in memory. lookup hands back the unexpired ones; when none is
 * left, it asks the all-net service through the registered IRequestHandler, signing the request
 * with an MD5 of appId, host, timestamp and appSecret, and keeps the parsed "ip,ttl" lines until
 * release clears them. A failed or empty answer leaves an empty list, so the next lookup asks
 * again.
 */
package com.heytap.httpdns.allnet

import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.model.DnsType
import com.heytap.common.util.mkString
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.serverHost.ServerApi
import com.heytap.httpdns.serverHost.ServerHostConstants
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * One host's all-net answers: asked of the all-net service (signed with the app's credentials) and
 * kept until their TTL runs out.
 */
class HostCache(
    private val host: String,
    private val envVariant: EnvVariant,
    private val deviceResource: DeviceResource,
    httpDnsDao: HttpDnsDao
) {
    /**
     * The list is swapped whole, never changed in place; volatile makes a swap from one thread
     * seen by the others.
     */
    @Volatile
    private var ipList: List<IpInfo> = emptyList()

    /** The live answers, asked again when none is left; null when the service gives none. */
    fun lookup(url: String, isSdk: Boolean, appId: String, appSecret: String): List<IpInfo>? {
        // Returns only the live part: with three cached and two expired, one is returned and no
        // query is made.
        ipList.filter { !it.isExpire() }.takeIf { it.isNotEmpty() }?.let { return it }
        // Any exception is logged and stored as an empty list rather than thrown to the caller.
        ipList = try {
            query(appId, appSecret)
        } catch (e: Exception) {
            deviceResource.logger.warn(TAG, "allnet query of $host failed: $e")
            emptyList()
        }
        return ipList.ifEmpty { null }
    }

    fun isInUse(): Boolean = ipList.any { !it.isExpire() }

    fun release() {
        ipList = emptyList()
    }

    /** Lines "ip,ttl" from the service. */
    private fun query(appId: String, appSecret: String): List<IpInfo> {
        val ts = System.currentTimeMillis().toString()
        // Hex-encodes the digest as two lowercase digits per byte, 32 characters in all.
        val sign = MessageDigest.getInstance("MD5").digest((appId + host + ts + appSecret).toByteArray())
            .joinToString("") { "%02x".format(it) }
        val request = HttpRequest.Builder()
            .url(ServerHostConstants.hostUrl(envVariant) + ServerApi.allnetPath() + "?host=" +
                URLEncoder.encode(host, "UTF-8") + "&appId=" + URLEncoder.encode(appId, "UTF-8") +
                "&ts=$ts&sign=$sign&region=" + envVariant.region)
            .build()
        // With no IRequestHandler registered, the lookup finds nothing.
        val handler = HeyCenter.getService(IRequestHandler::class.java) ?: return emptyList()
        val response = handler.doRequest(request)
        if (!response.isSuccessful()) return emptyList()
        val carrier = deviceResource.deviceInfo.carrier.mkString()
        return String(response.body() ?: ByteArray(0)).lines().filter { it.isNotBlank() }.mapNotNull {
            val fields = it.trim().split(",")
            val ttl = fields.getOrNull(1)?.toLongOrNull() ?: return@mapNotNull null
            IpInfo(host, DnsType.TYPE_HTTP_ALLNET.value, ttl, carrier, fields[0])
        }
    }

    companion object {
        private const val TAG = "HostCache"
    }
}
