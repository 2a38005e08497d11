package com.heytap.nearx.cloudconfig.bean

/**
 * States of a [ConfigTrace]. Negative states are the codes of a failed or refused check: -2
 * unknown config, -3 disabled, -4 not requested (network or interval), -5 already held, -6 download
 * failed, -7 signature refused, -8 deleted on the server, -11 missing from the answer, -12 wifi only,
 * -101 check failed.
 */
object ConfigState {
    const val CHECKING = 1
    const val DOWNLOADING = 2
    const val LOADED = 3
    const val UPDATED = 4
    const val DELETED = 5

    fun isLoaded(state: Int) = state == LOADED

    fun isUpdated(state: Int) = state == UPDATED
}
