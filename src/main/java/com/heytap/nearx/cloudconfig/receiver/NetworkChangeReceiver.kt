package com.heytap.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.source.DirConfig
import com.heytap.nearx.cloudconfig.util.NetworkUtils

/** Checks again when the network comes back after a failed check (state 0), or wifi after a wifi-only one (1). */
class NetworkChangeReceiver(private val ctrl: CloudConfigCtrl, private val dirConfig: DirConfig) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val state = dirConfig.getState()
        if ((state == 0 && ctrl.isNetworkAvailable()) || (state == 1 && NetworkUtils.getNetworkType(context) == "WIFI")) {
            ctrl.checkUpdate(false)
        }
    }
}
