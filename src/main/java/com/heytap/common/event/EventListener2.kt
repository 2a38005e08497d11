package com.heytap.common.event

import com.heytap.common.EventType

/** Hears the events of a HeyCenter ([com.heytap.nearx.taphttp.core.HeyCenter.registerEvent]). */
interface EventListener2 {
    fun onEvent(event: EventType, call: EventCall, vararg args: Any)
}
