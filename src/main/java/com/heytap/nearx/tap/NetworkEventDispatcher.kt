/*
 * Fans platform network events out in two stages. Observers registered for the event's type first
 * resolve it to a real type and update state. Listeners whose default type equals that real type
 * then receive the event. Copy-on-write lists let registration change while an event is being
 * dispatched.
 */
package com.heytap.nearx.tap

import android.net.Network
import com.heytap.common.bean.NetworkType
import java.util.concurrent.CopyOnWriteArrayList

class NetworkEventDispatcher: NetworkObserver {
    private val observers = CopyOnWriteArrayList<NetworkChangeObserver>()
    private val listeners = CopyOnWriteArrayList<NetworkObserver>()
    fun addObserver(observer: NetworkChangeObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: NetworkChangeObserver) {
        observers.remove(observer)
    }

    fun addListener(observer: NetworkObserver) {
        listeners.add(observer)
    }

    fun removeListener(observer: NetworkObserver) {
        listeners.remove(observer)
    }

    fun clearListeners() {
        listeners.clear()
    }

    override fun getDefaultType(): NetworkType = NetworkType.DEFAULT

    override fun onNetworkAvailable(network: Network?, type: NetworkType) {
        // Example: a WIFI event whose observer resolves SUB_WIFI reaches only SUB_WIFI listeners,
        // and a null result reaches none. Each matching observer triggers its own round, so two
        // WIFI observers notify listeners twice.
        observers.filter {
            it.getNetworkType() == type
        }.forEach {
            val realType = it.onNetworkAvailable(network, type)
            if (realType != null) {
                listeners.filter { listener ->
                    listener.getDefaultType() == realType
                }.forEach { listener ->
                    listener.onNetworkAvailable(network, realType)
                }
            }
        }
    }

    override fun onNetworkLost(network: Network?, type: NetworkType) {
        observers.filter {
            it.getNetworkType() == type
        }.forEach {
            val realType = it.onNetworkLost(network, type)
            if (realType != null) {
                listeners.filter { listener ->
                    listener.getDefaultType() == realType
                }.forEach { listener ->
                    listener.onNetworkLost(network, realType)
                }
            }
        }
    }
}
