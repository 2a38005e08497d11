package com.heytap.httpdns.dnsList

import okhttp3.httpdns.IpInfo
import java.util.concurrent.CopyOnWriteArrayList

/** A host's addresses for one carrier, and the one last connected to. */
class AddressInfo(val host: String, val dnsType: Int, var carrier: String) {
    val ipList: MutableList<IpInfo> = CopyOnWriteArrayList()

    @Volatile
    var latelyIp: IpInfo? = null

    /** True while an address that was handed out (resolved) is neither expired nor failed recently. */
    fun isAddressAvailable(): Boolean =
        ipList.any { !it.inetAddressList.isNullOrEmpty() && !it.isExpire() && !it.isFailedRecently() }
}
