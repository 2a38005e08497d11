/*
 * Fetches per-URL GSLB header values from cloud config and pushes them into the HTTP DNS
 * component. start subscribes once per loader. Each emitted list is filtered to the entries whose
 * values are all numeric and merged so each URL appears once. Each remaining entry is then handed
 * to the DNS accessor through onGslbHeader.
 */
package com.heytap.nearx.tap

import com.heytap.common.api.HttpDnsService
import com.heytap.httpdns.HttpDnsCore
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import java.util.concurrent.CopyOnWriteArrayList

class GslbConfigLoader {

    @Volatile
    private var started = false

    fun start(cloudConfigCtrl: CloudConfigCtrl, heyCenter: HeyCenter) {
        // Double-checked flag: the volatile read skips the lock once started, and the locked
        // re-check lets only one caller subscribe; the subscription itself runs outside the lock.
        if (!started) {
            synchronized(this) {
                if (started) {
                    return
                }
                started = true
            }
            cloudConfigCtrl
                .createService(GslbConfigSource::class.java)
                .fetchGslbList()
                .subscribe { applyEntries(it, heyCenter) }
        }
    }

    fun applyEntries(list: List<GslbEntity>, heyCenter: HeyCenter) {
        // The HttpDnsService component is looked up again for every entry, and an entry is skipped
        // when that component is null.
        mergeEntries(filterValidEntries(list)).forEach {
            (heyCenter
                .getComponent(HttpDnsService::class.java) as HttpDnsCore?)
                ?.accessor
                ?.onGslbHeader(it.url, it.gslbValue)
        }
    }

    fun mergeEntries(list: List<GslbEntity>): List<GslbEntity> {
        // Example: (a,"1"), (b,"2"), (a,"3") yields [(a,"1;3"), (b,"2")]; the first entry for a
        // URL is rewritten in place, so the caller's object changes too.
        return list.fold(CopyOnWriteArrayList<GslbEntity>()) { acc, entry ->
            if (acc.isEmpty()) {
                acc.add(entry)
            } else {
                val existed = acc.find { it.url == entry.url }
                if (existed != null) {
                    existed.gslbValue = "${existed.gslbValue};${entry.gslbValue}"
                } else {
                    acc.add(entry)
                }
            }
            return@fold acc
        }
    }

    fun filterValidEntries(list: List<GslbEntity>): List<GslbEntity> {
        // Example: "10,20;30" is kept, while "10,x" is dropped because toLong throws on "x".
        return list.filter {
            try {
                // 每个值都须能解析为数字，否则丢弃该条目
                it.gslbValue.split(";")
                    .forEach { pair ->
                        pair.split(",").forEach { ip ->
                            ip.toLong()
                        }
                    }
                return@filter true
            } catch (e: Exception) {
                e.printStackTrace()
                return@filter false
            }
        }
    }

}
