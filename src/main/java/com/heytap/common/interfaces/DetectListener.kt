package com.heytap.common.interfaces

/** The host's listener for network detection (a HeyCenter component). */
interface DetectListener
