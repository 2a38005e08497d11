/*
 * Wraps every listener from a delegate factory in a StatEventListener, passing the HeyCenter
 * dispatcher and HttpStatHelper component. Both are null when no center is given.
 */
package com.heytap.okhttp.bridge

import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper

internal class ListenerFactory private constructor(
    val delegate: EventListener.Factory,
    private val heyCenter: HeyCenter?
) : EventListener.Factory {

    override fun create(call: Call): EventListener {
        val helper: HttpStatHelper? = heyCenter?.getComponent(HttpStatHelper::class.java)
        return StatEventListener(
            delegate.create(call),
            heyCenter?.dispatcher(), helper
        )
    }

    companion object {
        /**
         * For java
         */
        @JvmStatic
        fun wrap(factory: EventListener.Factory, center: HeyCenter?): EventListener.Factory {
            // An existing ListenerFactory is unwrapped to its delegate, so stats listeners never
            // nest. The new center replaces the old one.
            return (factory as? ListenerFactory)?.let {
                ListenerFactory(it.delegate, center)
            } ?: ListenerFactory(factory, center)
        }
    }
}
