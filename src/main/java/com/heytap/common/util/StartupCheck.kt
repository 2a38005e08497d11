package com.heytap.common.util

import java.util.concurrent.atomic.AtomicBoolean

/** Whether the DNS cache must be reset at this start: once per process. */
object StartupCheck {
    private val checked = AtomicBoolean(false)

    fun shouldReset(): Boolean = checked.compareAndSet(false, true)
}
