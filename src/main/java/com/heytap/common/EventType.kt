package com.heytap.common

/** The events a HeyCenter dispatches to its registered listeners. */
enum class EventType {
    CONNECTION_FAILED
}
