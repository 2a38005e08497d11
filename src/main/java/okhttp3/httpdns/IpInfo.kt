package okhttp3.httpdns

import com.heytap.common.util.TimeUtil
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One address a DNS source gave for [host]: the [ip] (a literal or a name), where it came from
 * ([dnsType]), how long it lives ([ttl] seconds, until [expire]) and how connecting to it went.
 */
class IpInfo(
    hostname: String = "",
    strategy: Int = 0,
    val ttl: Long = 0L,
    val carrier: String = "",
    val ip: String = "",
    val port: Int = 0,
    var weight: Int = 0,
    var dnUnitSet: String? = null,
    var failCount: Int = 0,
    var failTime: Long = 0L,
    var failMsg: String? = null,
    var expire: Long = TimeUtil.currentTime() + ttl * 1000,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
) {
    val host: String = hostname
    val dnsType: Int = strategy

    fun isExpire(): Boolean = expire < TimeUtil.currentTime()

    @JvmOverloads
    fun isFailedRecently(within: Long = FAIL_WINDOW): Boolean =
        failTime > 0 && TimeUtil.currentTime() - failTime < within

    /** Clears a failure record; true when there was one to clear. */
    fun markSuccess(): Boolean {
        if (failCount == 0 && failTime == 0L) return false
        failCount = 0
        failTime = 0L
        failMsg = null
        return true
    }

    fun markFailed(count: Int, time: Long, msg: String?) {
        failCount += count
        failTime = time
        failMsg = msg
    }

    override fun toString() =
        "IpInfo(host=$host, ip=$ip, port=$port, dnsType=$dnsType, ttl=$ttl, carrier=$carrier, " +
            "dnUnitSet=$dnUnitSet, weight=$weight, failCount=$failCount, expire=$expire)"

    companion object {
        /** An address that failed is not offered again for 30 minutes. */
        const val FAIL_WINDOW = 1800000L
    }
}
