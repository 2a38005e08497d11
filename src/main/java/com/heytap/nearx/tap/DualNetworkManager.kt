package com.heytap.nearx.tap

import android.content.Context
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.heytap.common.Logger
import com.heytap.common.bean.NetworkType
import com.heytap.nearx.okhttp3.Address
import java.lang.ref.WeakReference
import java.net.Socket

/**
 * DualNetworkManager
 *
 * A process-wide manager for Wi-Fi, sub Wi-Fi and cellular networks.
 *
 * It keeps track of which of these networks are usable and binds sockets to them,
 * falling back to the default route when a network cannot be used.
 */
class DualNetworkManager private constructor(
    val context: Context,
    private val observerRegistry: NetworkEventDispatcher = NetworkEventDispatcher(),
    private val requester: NetworkMonitor = NetworkMonitor(context, observerRegistry)
) {
    /**
     * Network available for binding, effective only for API >= 21
     */
    @Volatile
    var wifiNetwork: Network? = null

    @Volatile
    var subWifiNetwork: Network? = null

    @Volatile
    var cellularNetwork: Network? = null

    /**
     * Whether to fall back to the default link with cellular
     */
    @Volatile
    private var cellularFallback = false

    /**
     * Whether to fall back to the default link with Wi-Fi
     */
    @Volatile
    private var wifiFallback = false

    /**
     * Whether sub Wi-Fi has fallen back to the default link
     */
    @Volatile
    private var subWifiFallback = false

    @Volatile
    private var cellularObserver: NetworkChangeObserver? = null

    @Volatile
    private var wifiObserver: NetworkChangeObserver? = null

    @Volatile
    private var subWifiObserver: NetworkChangeObserver? = null

    /**
     * Dual-link configuration
     */
    @Volatile
    private var dualConfig: DualConfig? = null

    @Volatile
    var logger: Logger? = null

    init {
        // Below API 21 all three networks stay null, so every resolve returns null and bindSocket
        // returns DEFAULT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initNetworks(context)
        }
    }

    private fun initNetworks(context: Context) {
        // Iterate all networks, determine type, and directly assign Network
        val cm = NetworkMonitor.getConnectivityManager(context) ?: return
        val networks = cm.allNetworks
        for (network in networks) {
            // Branch order matters: a network that passes the Wi-Fi check is never stored as
            // cellular or sub Wi-Fi. When several networks match one type, the last one in
            // allNetworks wins.
            when {
                isNetworkSatisfied(network, NetworkType.WIFI) ->
                    wifiNetwork = network

                isNetworkSatisfied(network, NetworkType.CELLULAR) ->
                    cellularNetwork = network

                isNetworkSatisfied(network, NetworkType.SUB_WIFI) ->
                    subWifiNetwork = network
            }
        }
    }


    /**
     * Returns false below API 21, for a null network, or when no ConnectivityManager or
     * capabilities are available, so callers treat all of these as "not usable".
     */
    private fun isNetworkSatisfied(network: Network?, type: NetworkType): Boolean {
        if (network == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false
        val cm = NetworkMonitor.getConnectivityManager(context) ?: return false
        val nc = cm.getNetworkCapabilities(network) ?: return false

        var hasWifi = false
        var hasCell = false
        var hasSubWifi = false

        var hasInternetCapability = false
        var notRoaming = true

        // Capability 30 marks the sub Wi-Fi network
        if (nc.hasCapability(30)) {
            // A network with this capability is never counted as Wi-Fi, because hasWifi stays
            // false on this branch; cellular transport is still checked separately below.
            hasSubWifi = true
            logger?.info(TAG, "subwifi is isSatisfied: $hasSubWifi")
        } else {
            hasWifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            logger?.info(TAG, "wifi is isSatisfied: $hasWifi")
        }

        hasCell = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)

        hasInternetCapability = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Below API 28 roaming is not checked, so notRoaming stays true and roaming cellular is
        // accepted there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            notRoaming =
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
        }
        // A roaming network is not used for cellular requests.
        if (!hasInternetCapability || (!notRoaming && type == NetworkType.CELLULAR)) return false
        return when (type) {
            NetworkType.WIFI -> hasWifi
            NetworkType.CELLULAR -> hasCell
            NetworkType.SUB_WIFI -> hasSubWifi
            else -> false
        }
    }

    /**
     * Manually refresh Wi-Fi network
     */
    @Synchronized
    fun updateWifiNetwork(network: Network?) {
        wifiNetwork = network
        // A null update clears the network but leaves the fallback flag as it was; only a non-null
        // network clears it.
        if (network != null) {
            wifiFallback = false
        }
    }

    /**
     * Resolve Wi-Fi network for binding; when [refresh] is true, check that the stored Wi-Fi network is still usable
     *
     * @param refresh whether to check the stored Wi-Fi network
     * @return Network for binding, returns null if unsatisfactory
     */
    fun resolveWifiNetwork(refresh: Boolean): Network? {
        // When refresh is false, the stored network is returned without any capability check. When
        // true, the check can trigger a loss notification.
        return if (refresh) {
            getNetworkForType(NetworkType.WIFI)
        } else {
            wifiNetwork
        }
    }

    /**
     * Manually refresh sub Wi-Fi network
     */
    @Synchronized
    fun updateSubWifiNetwork(network: Network?) {
        subWifiNetwork = network
        if (network != null) {
            subWifiFallback = false
        }
    }

    /**
     * Resolve sub Wi-Fi network for binding; when [refresh] is true, check that the stored sub Wi-Fi network is still usable
     *
     * @param refresh whether to check the stored sub Wi-Fi network
     * @return Network for binding, returns null if unsatisfactory
     */
    fun resolveSubWifiNetwork(refresh: Boolean): Network? {
        return if (refresh) {
            getNetworkForType(NetworkType.SUB_WIFI)
        } else {
            subWifiNetwork
        }
    }

    /**
     * Manually refresh cellular network
     */
    @Synchronized
    fun updateCellularNetwork(network: Network?) {
        cellularNetwork = network
        if (network != null) {
            cellularFallback = false
        }
    }

    /**
     * Resolve cellular network for binding; when [refresh] is true, check that the stored cellular network is still usable
     *
     * @param refresh whether to check the stored cellular network
     * @return Network for binding; returns null if unsatisfied
     */
    fun resolveCellularNetwork(refresh: Boolean): Network? {
        return if (refresh) {
            getNetworkForType(NetworkType.CELLULAR)
        } else {
            cellularNetwork
        }
    }

    /**
     * Whether available Wi-Fi currently exists
     *
     * @param refresh  whether to check the stored Wi-Fi network
     */
    @JvmOverloads
    fun isWifiAvailable(refresh: Boolean = false): Boolean =
        resolveWifiNetwork(refresh) != null

    /**
     * Whether available secondary Wi-Fi currently exists
     *
     * @param refresh  whether to check the stored sub Wi-Fi network
     */
    @JvmOverloads
    fun isSubWifiAvailable(refresh: Boolean = false): Boolean =
        resolveSubWifiNetwork(refresh) != null

    /**
     * Whether available cellular exists
     *
     * @param refresh  whether to check the stored cellular network
     */
    @JvmOverloads
    fun isCellularAvailable(refresh: Boolean = false): Boolean =
        resolveCellularNetwork(refresh) != null

    fun setLogger2(logger: Logger) {
        this.logger = logger
    }


    /**
     * Provide dual-link configuration
     */
    fun setDualConfig(dualConfig: DualConfig) {
        this.dualConfig = dualConfig
    }

    /**
     * Register network change observer
     *
     * @param observer Observer interface; ignored when null
     */
    fun registerObserver(observer: NetworkObserver?) {
        // A null observer is logged as null and then ignored.
        logger?.info(TAG, "registerObserver: ${observer?.name()}")
        if (observer != null) {
            observerRegistry.addListener(observer)
        }
    }

    fun unregisterObserver(observer: NetworkObserver?) {
        logger?.info(TAG, "unregisterObserver: ${observer?.name()}")
        if (observer != null) {
            observerRegistry.removeListener(observer)
        }
    }

    fun releaseObservers() {
        observerRegistry.clearListeners()
    }

    /**
     * Register the specified type of network, enabling automatic monitoring and binding
     */
    @Synchronized
    fun enableNetwork(type: NetworkType) {
        // Types other than the three listed are ignored.
        when (type) {
            NetworkType.WIFI -> enableWifi()
            NetworkType.SUB_WIFI -> enableSubWifi()
            NetworkType.CELLULAR -> enableCellular()
            else -> return
        }
    }

    /**
     * Unregister the specified type of network, disabling automatic monitoring and binding
     */
    @Synchronized
    fun disableNetwork(type: NetworkType) {
        when (type) {
            NetworkType.WIFI -> disableWifi()
            NetworkType.SUB_WIFI -> disableSubWifi()
            NetworkType.CELLULAR -> disableCellular()
            else -> return
        }
    }

    @Synchronized
    private fun enableWifi() {
        // The observer is created once per type, but the callback is requested on every call;
        // resetCellularObserver relies on this to re-request cellular.
        if (wifiObserver == null) {
            // The observer holds only a weak reference, so the registry does not keep this manager
            // alive.
            NetworkChangeObserver(WeakReference(this), NetworkType.WIFI).also {
                wifiObserver = it
                observerRegistry.addObserver(it)
            }
        }
        requester.registerCallback(NetworkType.WIFI)
    }

    @Synchronized
    private fun disableWifi() {
        // Network and fallback are both reset, so a later enable starts with no stored network and
        // no forced fallback.
        requester.unregisterCallback(NetworkType.WIFI)
        wifiObserver?.let { observerRegistry.removeObserver(it) }
        wifiObserver = null
        wifiNetwork = null
        wifiFallback = false
    }

    @Synchronized
    private fun enableSubWifi() {
        if (subWifiObserver == null) {
            NetworkChangeObserver(WeakReference(this), NetworkType.SUB_WIFI).also {
                subWifiObserver = it
                observerRegistry.addObserver(it)
            }
        }
        requester.registerCallback(NetworkType.SUB_WIFI)
    }

    @Synchronized
    private fun disableSubWifi() {
        requester.unregisterCallback(NetworkType.SUB_WIFI)
        subWifiObserver?.let { observerRegistry.removeObserver(it) }
        subWifiObserver = null
        subWifiNetwork = null
        subWifiFallback = false
    }

    @Synchronized
    private fun enableCellular() {
        if (cellularObserver == null) {
            NetworkChangeObserver(WeakReference(this), NetworkType.CELLULAR).also {
                cellularObserver = it
                observerRegistry.addObserver(it)
            }
        }
        requester.registerCallback(NetworkType.CELLULAR)
    }

    @Synchronized
    private fun disableCellular() {
        requester.unregisterCallback(NetworkType.CELLULAR)
        cellularObserver?.let { observerRegistry.removeObserver(it) }
        cellularObserver = null
        cellularNetwork = null
        cellularFallback = false
    }

    /**
     * Route the address to the link that can actually be used for sending.
     */
    private fun routeAddress(address: Address?) {
        // DEFAULT addresses are left unchanged; any other type is rewritten in place to the type
        // that will actually be used.
        if (address != null && address.network != NetworkType.DEFAULT) {
            address.network = resolveNetworkType(address.network)
        }
    }

    /**
     * Falls back to the default link when the requested network is not available,
     * or when binding to it has failed before.
     */
    @Synchronized
    private fun resolveNetworkType(original: NetworkType): NetworkType {
        var fallbackType = original
        var binder = getNetworkForType(original)
        if (binder == null) {
            fallbackType = NetworkType.DEFAULT
        }
        // A set fallback flag forces DEFAULT even when the network passes the check. The flag is
        // cleared by a non-null update, by disabling the type, or by a successful bind.
        if (fallbackType == NetworkType.CELLULAR && cellularFallback ||
            fallbackType == NetworkType.WIFI && wifiFallback ||
            fallbackType == NetworkType.SUB_WIFI && subWifiFallback
        ) {
            fallbackType = NetworkType.DEFAULT
            logger?.info(TAG, "request network $original fall back to default")
        }
        return fallbackType
    }

    /**
     * Returns the stored network of [candidate] if it is still usable. Otherwise notifies
     * the observers that the stored network is lost and returns null.
     */
    @Synchronized
    private fun getNetworkForType(candidate: NetworkType): Network? {
        var network: Network? = when (candidate) {
            NetworkType.WIFI -> wifiNetwork
            NetworkType.CELLULAR -> cellularNetwork
            NetworkType.SUB_WIFI -> subWifiNetwork
            else -> null
        }
        // The stored field is not cleared when the check fails; the next refresh checks it again
        // and may notify again.
        if (isNetworkSatisfied(network, candidate)) {
            logger?.info(TAG, "candidate is available")
            return network
        }
        val cellBinder = cellularNetwork
        val wifiBinder = wifiNetwork
        val subWifiBinder = subWifiNetwork

        // A null stored network sends no loss notification, only a null result.
        if (NetworkType.CELLULAR == candidate && null != cellBinder) {
            notifyBind(cellBinder, NetworkType.CELLULAR)
        } else if (NetworkType.WIFI == candidate && null != wifiBinder) {
            notifyBind(wifiBinder, NetworkType.WIFI)
        } else if (NetworkType.SUB_WIFI == candidate && null != subWifiBinder) {
            notifyBind(subWifiBinder, NetworkType.SUB_WIFI)
        }
        return null
    }

    /**
     * Bind the Socket to the specified network type. If the target network interface is not available, return the DEFAULT network.
     * DEFAULT indicates no binding will occur and the system routing table will be used.
     *
     * @param socket to-be-bound socket
     * @param networkType   expected to bind to the target network
     * @return Returns the type of the actually bound network
     */
    fun bindSocket(socket: Socket?, networkType: NetworkType): NetworkType {
        var bindNetworkType = NetworkType.DEFAULT

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return bindNetworkType
        }

        try {
            logger?.info(TAG, "expected bind network: $networkType")
            // This may notify observers that the stored network is lost, and it runs inside the
            // try, so anything it throws also sets the fallback flag.
            val targetNetwork = getNetworkForType(networkType)
            if (targetNetwork != null) {
                // Binding runs outside the lock; only the flag updates are synchronized.
                targetNetwork.bindSocket(socket)
                bindNetworkType = networkType
                synchronized(this) {
                    if (networkType == NetworkType.CELLULAR) {
                        cellularFallback = false
                    } else if (networkType == NetworkType.WIFI) {
                        wifiFallback = false
                    } else if (networkType == NetworkType.SUB_WIFI) {
                        subWifiFallback = false
                    }
                }
                logger?.info(TAG, "target network bind: $bindNetworkType")
            } else {
                logger?.info(TAG, "target network is null: $bindNetworkType")
            }
        } catch (e: Throwable) {
            logger?.error(TAG, "bind socket error: $e")
            synchronized(this) {
                if (networkType == NetworkType.CELLULAR) {
                    cellularFallback = true
                } else if (networkType == NetworkType.WIFI) {
                    wifiFallback = true
                } else if (networkType == NetworkType.SUB_WIFI) {
                    subWifiFallback = true
                }
            }
            bindNetworkType = NetworkType.DEFAULT
        }
        return bindNetworkType
    }

    /**
     * Notify network change
     */
    private fun notifyBind(network: Network, type: NetworkType) {
        observerRegistry.onNetworkLost(network, type)
    }

    /**
     * Re-requests the cellular network when cellular monitoring is enabled
     */
    @Synchronized
    fun resetCellularObserver() {
        logger?.info(TAG, "resetCellularObserver")
        // Does nothing unless cellular was enabled and not disabled since.
        cellularObserver?.let {
            enableCellular()
        }
    }

    companion object {
        const val TAG = "DualNetworkManager"

        @Volatile
        private var instance: DualNetworkManager? = null

        @JvmStatic
        fun getInstance(context: Context): DualNetworkManager {
            // Double-checked locking; instance is volatile so other threads see a fully built
            // manager.
            if (instance == null) {
                synchronized(DualNetworkManager::class.java) {
                    if (instance == null) {
                        // The application context is kept so a passed Activity is not held by this
                        // process-wide singleton. The context of later calls is ignored.
                        val appContext = context.applicationContext
                        instance = DualNetworkManager(appContext)
                    }
                }
            }
            return instance!!
        }

        /**
         * Null until getInstance has been called once.
         */
        @JvmStatic
        fun getCurrentInstance(): DualNetworkManager? = instance
    }
}
