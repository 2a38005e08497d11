/*
 * Builds and wires the HTTP DNS components for one HeyCenter and acts as its DNS service and
 * connection-result reporter. The constructor creates the shared device resources, the server host
 * manager and the white-list logic. When HTTP DNS or all-net DNS is enabled, it also creates the
 * union resolver with its domain-unit and DNS-list managers. It then registers lookup interceptors
 * and request and response header hooks on the HeyCenter. Outgoing requests get TAP-SET, accessor
 * and Route-Data headers, while GSLB response headers flow back into the accessor and device
 * resources. Reported connection results mark matching cached IPs as succeeded or failed, save
 * them through the DAO and may queue an asynchronous re-resolve.
 */
package com.heytap.httpdns

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.heytap.common.KeyValueCache
import com.heytap.common.api.HttpDnsService
import com.heytap.common.api.IpAddressVerifier
import com.heytap.common.api.NetworkInfoProvider
import com.heytap.common.api.RequestHeaderHandler
import com.heytap.common.api.ResponseHeaderInterceptor
import com.heytap.common.interfaces.DnsResultReporter
import com.heytap.common.model.DnsType
import com.heytap.common.util.TimeUtil
import com.heytap.common.util.mkString
import com.heytap.httpdns.accessor.HttpDnsAccessor
import com.heytap.httpdns.allnet.AllnetConfig
import com.heytap.httpdns.allnet.AllnetHttpDnsLogic
import com.heytap.httpdns.combine.DnsCombineInterceptor
import com.heytap.httpdns.combine.DnsUnionLogic
import com.heytap.httpdns.device.DeviceResource
import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.device.HttpDnsConfig
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.domainUnit.DomainUnitManager
import com.heytap.httpdns.serverHost.ServerHostManager
import com.heytap.httpdns.serverHost.ServerHostResolver
import com.heytap.httpdns.serverHost.factory.ServerHostFactory
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.httpdns.whilteList.WhiteListInterceptor
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.trace.TraceConfig
import okhttp3.httpdns.IpInfo
import java.net.URL
import java.util.concurrent.ExecutorService

class HttpDnsCore(
    private val heyCenter: HeyCenter,
    private val envVar: EnvVariant,
    private val httpDnsConfig: HttpDnsConfig,
    private val allnetDnsConfig: AllnetConfig,
    private val dnsDao: HttpDnsDao,
    private val spConfig: SharedPreferences,
    private val trace: TraceConfig?,
    private val ioExecutor: ExecutorService?

) : HttpDnsService, DnsResultReporter {

    /**
     * The shared device resources.
     */
    val contextHolder: DeviceResource

    /**
     * The white list Logic.
     */
    internal val whiteList: DomainWhiteLogic

    /**
     * The server host manager.
     */
    internal var serverHostManager: ServerHostManager?
        private set

    /**
     * The domain unit manager of client.
     */
    private var domainUnitManager: DomainUnitManager? = null

    /**
     * The HttpDns logic.
     */
    var httpDnsResolver: DnsUnionLogic? = null
        private set

    /**
     * The dns list manager.
     */
    private var dnsListManager: DnsListManager? = null

    /**
     * Lazy so it is built on first use, which happens while the white-list logic is constructed in
     * init, after contextHolder and serverHostManager are assigned; an eager initializer here
     * would run before the init block, before contextHolder exists.
     */
    private val serverHostResolver: ServerHostResolver by lazy {
        ServerHostResolver(
            envVar,
            contextHolder.logger,
            trace,
            ServerHostFactory.create(
                envVar,
                serverHostManager
            ),
            contextHolder
        )
    }

    init {
        // Throws a NullPointerException if the HeyCenter has no NetworkInfoProvider component; the
        // stat helper on the next line may be null and is passed on as is.
        val network = heyCenter.getComponent(NetworkInfoProvider::class.java)!!
        val stat = heyCenter.getComponent(HttpStatHelper::class.java)
        // Built first because every manager below takes it; when no executor was given the
        // HeyCenter IO pool is used, and the later asynchronous work in this class runs on
        // contextHolder.ioExecutor.
        contextHolder = DeviceResource(
            heyCenter.getContext(),
            heyCenter.getLogger(),
            spConfig,
            network,
            ioExecutor ?: HeyCenter.getIOExcPool()
        )
        serverHostManager = ServerHostManager(
            envVar,
            httpDnsConfig,
            contextHolder,
            dnsDao,
            stat
        )
        whiteList = DomainWhiteLogic(
            envVar,
            httpDnsConfig,
            contextHolder,
            dnsDao,
            serverHostResolver,
            stat
        )
        // The built-in white list from the config is loaded off the constructing thread, so
        // white-list checks made right after construction may run before it is in place.
        contextHolder.ioExecutor.execute {
            whiteList.setInnerWhiteList(httpDnsConfig.innerWhiteList)
        }
        heyCenter.addLookupInterceptors(
            WhiteListInterceptor(whiteList, heyCenter.getLogger())
        )

         // The union resolver and its managers exist only when at least one DNS mode is on;
         // otherwise they stay null and the methods that use httpDnsResolver return false or null,
         // or skip the work.
         if (httpDnsConfig.isHttpDnsEnabled || allnetDnsConfig.isEnabled) {
            val httpDnsResolver = DnsUnionLogic(
                envVar,
                httpDnsConfig,
                contextHolder,
                dnsDao,
                serverHostResolver,
                stat
            )
            AllnetHttpDnsLogic.setRegion(envVar.region)
            heyCenter.addLookupInterceptors(
                DnsCombineInterceptor(
                    httpDnsResolver,
                    heyCenter.getLogger(),
                    httpDnsConfig.isHttpDnsEnabled,
                    allnetDnsConfig.isEnabled,
                    allnetDnsConfig.lookupCallback
                )
            )
            this.httpDnsResolver = httpDnsResolver
            domainUnitManager = DomainUnitManager(
                httpDnsConfig,
                contextHolder,
                dnsDao,
                stat
            )
            dnsListManager = DnsListManager(
                httpDnsConfig,
                contextHolder,
                dnsDao
            )
        }
        // All-net setup takes its region, app id and secret from allnetDnsConfig and uses the same
        // executor fallback as contextHolder.
        if (allnetDnsConfig.isEnabled) {
            AllnetHttpDnsLogic.create(
                contextHolder.context,
                allnetDnsConfig.region,
                allnetDnsConfig.appId,
                allnetDnsConfig.appSecret,
                ioExecutor ?: HeyCenter.getIOExcPool(),
                contextHolder
            )
        }

        // Both hooks delegate to the public methods below, so HeyCenter reaches buildHeaders with
        // a request URL and applyGslbHeaders with a header lookup function.
        heyCenter.addRequestHeaderHandle(object : RequestHeaderHandler {
            override fun buildHeaders(url: String): Map<String, String> = this@HttpDnsCore.buildHeaders(url)
        })
        heyCenter.addResponseHeaderInterceptors(object : ResponseHeaderInterceptor {
            override fun applyGslbHeaders(url: String, headerGet: (String) -> String?) {
                this@HttpDnsCore.applyGslbHeaders(url, headerGet)
            }
        })
    }

    /**
     * Created on the first read of accessor, with this fully constructed core.
     */
    private val accessorLazy = lazy { HttpDnsAccessor(this) }

    val accessor: HttpDnsAccessor
        get() = accessorLazy.value

    fun reset() {
        whiteList.refreshWhiteList()
    }

    /**
     * Returns no headers when the URL has no host. Otherwise the order of the puts matters:
     * TAP-SET is set first, then accessor headers are added and can overwrite it, and Route-Data
     * is set last so it always wins.
     */
    fun buildHeaders(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        val host = uri.host
        if (host.isNullOrEmpty()) {
            return emptyMap()
        }
        val headers = mutableMapOf<String, String>()
        // A per-host boolean in SharedPreferences under gslb_force_local_dns_ plus the host
        // suppresses TAP-SET entirely; otherwise TAP-SET is sent empty unless the resolver knows a
        // unit set other than the default one.
        if (!isGslbForceLocal(host)) {
            headers["TAP-SET"] = ""
            getDnSet(host)?.let {
                if (it != DomainUnitManager.mDefaultDnUnitSet()) {
                    headers["TAP-SET"] = it
                }
            }
        }
        headers.putAll(accessor.buildHeaders(host))
        headers["Route-Data"] = buildRouteData()
        return headers
    }

    /**
     * Each header is handled only when present: TAP-GSLB goes to the accessor along with the
     * request URL, and TAP-GSLB-KEY is stored in the device resources.
     */
    fun applyGslbHeaders(url: String, headerGet: (String) -> String?) {
        headerGet("TAP-GSLB")?.let { accessor.onGslbHeader(url, it) }
        headerGet("TAP-GSLB-KEY")?.let { contextHolder.saveTapGslbKey(it) }
    }

    /**
     * With isForce the white-list request is always resent; otherwise it is resent only when the
     * list has expired. The request's result reaches the caller only when inThread is true; the
     * queued path returns false at once.
     */
    fun checkWhiteList(isForce: Boolean, inThread: Boolean): Boolean {
        val task = {
            if (isForce) {
                whiteList.resendWhiteListRequest()
            } else if (whiteList.isListExpired()) {
                whiteList.resendWhiteListRequest()
            } else {
                false
            }
        }
        return if (inThread) {
            task()
        } else {
            contextHolder.ioExecutor.execute {
                task()
            }
            false
        }
    }

    /**
     * Evicting a host adds it to the white list rather than removing anything.
     */
    override fun evictHost(host: String) {
        whiteList.addWhiteHost(host)
    }

    /**
     * When isBackground is true, the refresh runs on the calling thread and its result is
     * returned. Otherwise it is queued on the IO executor, where it runs at once, and false is
     * returned.
     */
    fun refreshHost(host: String, isBackground: Boolean): Boolean {
        val dnsUnion = httpDnsResolver ?: return false
        return if (isBackground) {
            dnsUnion.refreshHost(host, false, true, true)
        } else {
            // Inside this branch !isBackground is true, so the arguments match the synchronous
            // call above.
            contextHolder.ioExecutor.execute { dnsUnion.refreshHost(host, false, !isBackground, true) }
            false
        }
    }

    fun isWhiteListed(host: String): Boolean {
        return whiteList.isHostInWhiteList(host)
    }

    fun getDnSet(host: String): String? {
        return httpDnsResolver?.getDnUnitSet(host)
    }

    /**
     * Runs on the calling thread and passes isCache where refreshHost passes true; returns false
     * when no resolver exists.
     */
    fun refreshHostSync(host: String, isCache: Boolean): Boolean {
        val dnsUnion = httpDnsResolver ?: return false
        return dnsUnion.refreshHost(host, false, isCache, false)
    }

    override fun reportConnection(
        host: String, port: Int?, connIp: String, connectSuccess: Boolean, errorMsg: String
    ) {
        // If the domain is not within the white list, no success/failure is reported.
        if (!isWhiteListed(host)) return
        // Uses the resolver's cached entry when there is one; otherwise builds a new HTTP-type
        // entry for the current carrier.
        val addressInfo = httpDnsResolver?.getAddressInfo(host) ?: AddressInfo(
            host,
            DnsType.TYPE_HTTP.value,
            contextHolder.deviceInfo.carrier.mkString()
        )
        val carrier = contextHolder.deviceInfo.carrier
        val dnset = httpDnsResolver?.getDnUnitSet(host).mkString()
        // The same IP has the same carrier property to locate the IpInfo that needs to
        // be updated.
        val matchotherIps = addressInfo.ipList.filter { info ->
            val dnList = info.inetAddressList?.map { it.hostAddress }
            // An entry matches only when its carrier equals the device carrier and its resolved
            // addresses contain connIp; an entry with a null address list never matches.
            info.carrier == carrier && dnList?.contains(connIp) ?: false
        }

        // On the premise of being the same carrier IP, if the port is specified,
        // only the IPs of that port are updated. If the port is not specified,
        // all of them are updated.
        val matchIps = matchotherIps.filter { info ->
            port == null || port == info.port
        }

        // matchIps is narrowed by port: for example, port 443 keeps the 443 entry out of a 443 and
        // 80 pair, while a null port keeps both.
        val updateIps = ArrayList<IpInfo>()
        matchIps.forEach {
            // On success each matched entry becomes latelyIp in turn, so the last one wins, but an
            // entry is saved only when markSuccess returns true. On failure every matched entry is
            // marked with a count of 1 and the current time and is always saved.
            if (connectSuccess) {
                addressInfo.latelyIp = it
                if (it.markSuccess()) {
                    updateIps.add(it)
                    contextHolder.logger.debug("HttpDnsCore", "mark ip success:$it")
                }
            } else {
                it.markFailed(1, TimeUtil.currentTime(), errorMsg)
                contextHolder.logger.warn("HttpDnsCore", "mark IP failed:$it")
                updateIps.add(it)
            }
        }
        // Saved on the calling thread before the refresh check is queued.
        dnsDao.updateIpList(updateIps)
        contextHolder.ioExecutor.execute {
            // A re-resolve is queued only after a failure that left the address with no available
            // IP; when unit sets are enabled, it is skipped while the host's set string is empty.
            if (addressInfo.isAddressAvailable().not() && !connectSuccess) {
                contextHolder.logger.warn(
                    "HttpDnsCore",
                    "refresh dns dnSet $dnset for has not available ip info"
                )
                if (httpDnsConfig.enableDnUnitSet) {
                    if (dnset.isEmpty()) return@execute
                }
                httpDnsResolver?.refreshAddress(addressInfo, false, false, false)
            }
        }
    }

    /**
     * Refreshes the host synchronously only when updateDomainUnit accepts the new unit set, and
     * returns that refresh's result; returns false when the update is rejected or no resolver
     * exists.
     */
    fun updateHostDnSet(
        host: String,
        dnUnitSet: String,
        version: Long,
        type: String,
        noCache: Boolean
    ): Boolean {
        httpDnsResolver?.let {
            return if (it.updateDomainUnit(host, dnUnitSet, version, type, noCache)) {
                it.refreshHost(host, false, true, false)
            } else false
        }
        return false
    }

    private fun buildRouteData(): String {
        val version = "1"
        val splitter = '\u0001'
        val routeData = version +
            splitter + contextHolder.deviceInfo.model +
            splitter + httpDnsConfig.appId +
            splitter + contextHolder.deviceInfo.osVersion +
            splitter + contextHolder.deviceInfo.romVersion +
            splitter + httpDnsConfig.appVersion +
            splitter + httpDnsConfig.channel
        val base64 = Base64.encode(routeData.toByteArray(), Base64.NO_WRAP)
        return String(base64)
    }

    private fun isGslbForceLocal(originHost: String): Boolean {
        return contextHolder.spConfig.getBoolean("gslb_force_local_dns_$originHost", false)
    }

    /**
     * Returns 0 when neither DNS mode is on or when the IpAddressVerifier service sees an IP
     * literal. It returns 1 for a white-listed host when HTTP DNS is on, and otherwise the all-net
     * status when all-net is enabled. The white-list check runs before the IP check, so a
     * white-listed IP literal still gets 1.
     */
    override fun resolveMode(host: String): Int {
        val dnsSwitch = httpDnsConfig.isHttpDnsEnabled || allnetDnsConfig.isEnabled
        if (!dnsSwitch) return 0
        val net = HeyCenter.getService(IpAddressVerifier::class.java)
        // isHttpDnsEnable is true, AND host in httpdns white list, go httpdns lookup for host
        return if (httpDnsConfig.isHttpDnsEnabled && isWhiteListed(host)) 1
        // host as ip
        else if (net != null && net.isIpAddress(host)) 0
        // host use alldns, return alldns protocol status
        else if (allnetDnsConfig.isEnabled) AllnetHttpDnsLogic.extDnsStatus
        else 0
    }

    override fun reportAllnetResult(
        url: String,
        ip: String,
        port: Int,
        connectSuccess: Boolean,
        speedEnable: Boolean,
        error: String
    ) {
        // Acts only when port equals the all-net type value; reportResult passes the DNS type in
        // this parameter, so its all-net calls always pass this check. The result is still dropped
        // when all-net is disabled.
        if (port == DnsType.TYPE_HTTP_ALLNET.value) {
            val httpResult = AllnetResult()
            httpResult.speedEnable = speedEnable
            httpResult.success = connectSuccess
            httpResult.message = error
            if (allnetDnsConfig.isEnabled) {
                AllnetHttpDnsLogic.reportResult(allnetDnsConfig.lookupCallback, url, ip, httpResult)
            }
        }
    }

    /**
     * A connection's result from the connection layer (HeyDns): an address HTTP DNS gave goes to
     * reportConnection, an all-net one to reportAllnetResult; a local DNS address is not ours.
     */
    override fun reportResult(url: String, ip: String, dnsType: Int, success: Boolean, code: Int, message: String) {
        when (dnsType) {
            // A URL without an explicit port uses the protocol default, because URL.getPort
            // returns -1 then; for example, an https URL with no port reports 443. DNS types other
            // than these two are ignored.
            DnsType.TYPE_HTTP.value -> URL(url).let {
                reportConnection(it.host, if (it.port < 0) it.defaultPort else it.port, ip, success, message)
            }
            DnsType.TYPE_HTTP_ALLNET.value -> reportAllnetResult(url, ip, dnsType, success, false, message)
        }
    }

    companion object {
        @Volatile
        private var sharedResolverHolder: KeyValueCache<String>? = null

        fun getOrCreateGslbPlugin(executor: ExecutorService): KeyValueCache<String>? {
            if (sharedResolverHolder == null) {
                synchronized(HttpDnsCore::class.java) {
                    if (sharedResolverHolder == null) {
                        sharedResolverHolder = KeyValueCache.create(executor)
                    }
                }
            }
            return sharedResolverHolder
        }
    }
}
