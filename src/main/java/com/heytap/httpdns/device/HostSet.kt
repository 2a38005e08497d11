/*
 * A single process-wide concurrent set of host names; its overrides only delegate to
 * CopyOnWriteArraySet, so every write copies the backing array.
 */
package com.heytap.httpdns.device

import java.util.concurrent.CopyOnWriteArraySet

object HostSet : CopyOnWriteArraySet<String>() {
    override fun remove(element: String): Boolean {
        return super.remove(element)
    }

    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size
}
