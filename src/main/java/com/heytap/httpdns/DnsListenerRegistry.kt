/*
 * Fans DNS update callbacks out to registered listeners, held only by weak references so
 * registering does not keep a listener alive; cleared references are skipped but stay in the list.
 */
package com.heytap.httpdns

import com.heytap.common.api.DnsUpdateListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object DnsListenerRegistry : DnsUpdateListener {

    private val listeners = CopyOnWriteArrayList<WeakReference<DnsUpdateListener>>()

    override fun onHostsUpdated(hosts: List<String>) {
        listeners.forEach { it.get()?.onHostsUpdated(hosts) }
    }

    override fun onIpsUpdated(host: String, ips: List<String>) {
        listeners.forEach { it.get()?.onIpsUpdated(host, ips) }
    }

    fun addListener(listener: DnsUpdateListener) {
        listeners.add(WeakReference(listener))
    }
}
