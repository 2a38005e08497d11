package com.heytap.okhttp.bridge

import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.api.HttpDnsService
import com.heytap.common.api.NetworkInfoProvider
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.interceptor.LookupInterceptor
import com.heytap.common.interfaces.DetectListener
import com.heytap.common.interfaces.DnsResultReporter
import com.heytap.common.model.DnsType
import com.heytap.common.model.Request2
import com.heytap.common.model.Response2
import com.heytap.common.util.StartupCheck
import com.heytap.httpdns.HttpDnsCore
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.allnet.AllnetConfig
import com.heytap.httpdns.allnet.AllnetHttpDnsLogic
import com.heytap.httpdns.combine.DnsTimeConfig
import com.heytap.httpdns.device.EnvType
import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.device.HttpDnsConfig
import com.heytap.httpdns.dnsList.DnsIndex
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.ipswitcher.IpSwitcher
import com.heytap.ipswitcher.IpSwitcherCenter
import com.heytap.ipswitcher.StrategyInterceptor
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Environment
import com.heytap.nearx.http.detector.NetworkDetectorManager
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.extension.api.IPv6Config
import com.heytap.nearx.okhttp.extension.util.CallExtFunc
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc
import com.heytap.nearx.okhttp.extension.util.RequestExtFunc.getRetryStatus
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.tap.GslbConfigLoader
import com.heytap.nearx.tap.GslbEntity
import com.heytap.nearx.tap.OkHttpRequestExecutor
import com.heytap.nearx.tap.RealStreamAllocation
import com.heytap.nearx.tap.StreamAllocation
import com.heytap.nearx.tap.TapConfigHandler
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import com.heytap.trace.TraceConfig
import com.oplus.nearx.track.TrackApi
import okhttp3.httpdns.IpInfo
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stub.cloudconfig.CloudConfigServer
import stub.httpdns.HttpDnsServer
import java.io.IOException
import java.net.InetAddress
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * The OkHttp bridge as the fork's client builder joins it: a HeyCenter with HTTP DNS (local HTTP-DNS
 * server) and the IP switcher, a client whose Dns and listener factory are wrapped, the start tasks
 * with a cloud config (local cloud-config server), and requests to a local app server. Robolectric
 * keeps static state between tests, so each starts with the process-wide stores emptied.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TapBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val logger = Logger(LogLevel.LEVEL_VERBOSE, "test")
    private val dnsServer = HttpDnsServer(
        mutableMapOf("api.test" to listOf("127.0.0.2", "127.0.0.1"), "down.test" to listOf("127.0.0.2")),
        listOf("api.test", "down.test")
    )
    /**
     * Each test instance gets a fresh temp directory for the stub's published data.
     */
    private val configServer = CloudConfigServer(Files.createTempDirectory("cc").toFile())
    private val appServer = MockWebServer()
    /**
     * With one thread, tasks run in submission order, which is what lets idle() drain earlier work
     * by waiting on an empty task.
     */
    private val io = Executors.newSingleThreadExecutor()
    private val prefs = app.getSharedPreferences("tap-test", 0)
    /**
     * Records every host the fallback Dns is asked for. Copy-on-write keeps assertions that
     * iterate it unaffected by a concurrent add.
     */
    private val localLookups = CopyOnWriteArrayList<String>()
    /**
     * Tracking events; tests find them by prefixes such as "10000/call_end".
     */
    private val events = TrackApi.getInstance(HttpStatHelper.APP_CODE.toLong()).events
    private lateinit var center: HeyCenter
    private lateinit var core: HttpDnsCore
    private lateinit var ipSwitcher: IpSwitcher
    private lateinit var dns: Dns
    private lateinit var client: OkHttpClient

    @Before
    fun boot() {
        // Each static field is set to null by reflection. If a class renames one of these four
        // fields, getDeclaredField throws NoSuchFieldException and every test fails here.
        listOf(DomainWhiteLogic::class.java to "sharedCache", DnsListManager::class.java to "sharedCache",
            HttpDnsCore::class.java to "sharedResolverHolder", AllnetHttpDnsLogic::class.java to "instance")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
        // commit() clears synchronously, so gslb timestamps and DNS state from earlier tests are
        // gone before the core is built.
        prefs.edit().clear().commit()
        events.clear()
        // Both URLs are set before HttpDnsCore and any cloud-config controller is created below.
        System.setProperty("heytap.httpdns.url", dnsServer.url)
        System.setProperty("heytap.cloudconfig.url", configServer.url)
        appServer.start(InetAddress.getByName("127.0.0.1"), 0)
        center = HeyCenter(app, logger)
        center.regComponent(NetworkInfoProvider::class.java, NetworkInfoProvider(app))
        center.regComponent(HttpStatHelper::class.java, HttpStatHelper(logger))
        // regService is static, unlike regComponent, so this executor is registered process-wide.
        // j9 fetches it back with getService.
        HeyCenter.regService(IRequestHandler::class.java, OkHttpRequestExecutor(DnsTimeConfig()))
        HeyCenter.regService(IApkInfo::class.java, object : IApkInfo {
            override val packageName: String = app.packageName
        })
        // The switcher's interceptors join this center's lookup path, which the failure tests
        // depend on.
        ipSwitcher = IpSwitcher.createIpSwitcher().apply { registerInterceptors(center) }
        // The last argument gives the core the io executor that idle() drains.
        core = HttpDnsCore(center, EnvVariant(EnvType.TEST, "CN"), HttpDnsConfig(true, true, "app1", "1.0", "store"),
            AllnetConfig(false, "CN", "", ""), HttpDnsDao.create(app), prefs, null, io)
        // The core is registered twice: as the service lookups go to, and as the reporter that
        // hears how connections to its addresses went.
        center.regComponent(HttpDnsService::class.java, core)
        center.regComponent(DnsResultReporter::class.java, core)
        dns = HeyDns.wrap(Dns { localLookups.add(it); listOf(InetAddress.getByName("127.0.0.1")) }, center)
        // EventListener.NONE is the inner listener, so any call measurement comes from the
        // wrapper. heyCenter ties the client to the same center the Dns uses.
        client = OkHttpClient.Builder().dns(dns).eventListenerFactory(ListenerFactory.wrap({ EventListener.NONE }, center))
            .heyCenter(center).build()
        // Drains whatever the core queued during construction before a test starts.
        idle()
    }

    @After
    fun stop() {
        // All three servers are closed; appServer is started anew in each boot.
        listOf(dnsServer, configServer, appServer).forEach { it.close() }
    }

    /**
     * Builds the HeyConfig that ServiceInitTask, InitTask and CloudConfigFactory take; only the
     * product id varies.
     */
    private fun config(product: String) = HeyConfig(app, product, IPv6Config(true), TraceConfig(true), true,
        object : DetectListener {}, true, Environment.TEST)

    /**
     * Each get() blocks until an empty task, and everything queued before it, has run. Three
     * rounds also drain tasks queued by drained tasks, up to three levels deep.
     */
    private fun idle() = repeat(3) { io.submit {}.get() }

    /**
     * Polls every 50 ms, 100 times, so it gives up after about 5 s.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
        }
        fail("condition not met")
    }

    /**
     * The URL keeps the host name but uses the app server's port, so the name goes through the
     * bridge's Dns. Reading the whole body ends the exchange, which lets the connection return to
     * the pool for reuse.
     */
    private fun get(host: String): Request {
        val request = Request.Builder().url("http://$host:${appServer.port}/q").build()
        client.newCall(request).execute().body!!.bytes()
        return request
    }

    /**
     * Enqueues one 200 "ok" response; the server answers in order, so a test needs one per
     * request.
     */
    private fun ok(vararg headers: Pair<String, String>) =
        appServer.enqueue(MockResponse().setBody("ok").apply { headers.forEach { setHeader(it.first, it.second) } })

    @Test
    fun j1_serviceInitTaskStartsTheProductServicesAndTheGslbSync() {
        // Three rows share one URL. Per r1, the non-numeric "1,a" is dropped and "5,7" and "9"
        // merge into "5,7;9". The sync then stores 9 under the host's key and 7 under the global
        // key.
        configServer.publish("GslbConfigSource", 1, 1, CloudConfigServer.database(
            listOf("http://api.test/", "5,7"), listOf("http://api.test/", "9"), listOf("http://api.test/", "1,a")))
        configServer.publish("IpStrategyConfig", 1, 1, CloudConfigServer.database(listOf("api.test", "ipv4")))
        // run() executes on the test thread, but the sync and strategy load finish later, hence
        // the waits.
        ServiceInitTask(config("p1"), center, ipSwitcher, logger).run()
        waitFor { prefs.getLong("gslb_last_update_time_api.test", 0) == 9L }
        assertEquals(7L, prefs.getLong("gslb_last_update_time", 0))
        waitFor { (ipSwitcher as IpSwitcherCenter).resolveStrategy("api.test") == "ipv4" }
        assertNotNull(center.getComponent(TapConfigHandler::class.java)!!.cloudConfig)
        assertEquals("p1", center.getComponent(NetworkDetectorManager::class.java)!!.productId)
        assertNotNull(center.getComponent(DetectListener::class.java))
        assertTrue(TrackApi.getInstance(HttpStatHelper.APP_CODE.toLong()).collectsExceptions)
    }

    @Test
    fun j2_initTaskResetsTheDnsCacheAtStart() {
        (StartupCheck::class.java.getDeclaredField("checked").apply { isAccessible = true }
            .get(StartupCheck) as java.util.concurrent.atomic.AtomicBoolean).set(false)
        val task = InitTask(core, config("p2"), center, HttpDnsDao.create(app), prefs, TraceConfig(), io, logger)
        assertEquals(0, dnsServer.requests("/v1/httpdns/whitelist"))
        task.run()
        idle()
        // Exactly one white-list fetch comes from run() once the executor is drained.
        assertEquals(1, dnsServer.requests("/v1/httpdns/whitelist"))
        assertTrue(core.isWhiteListed("api.test"))
    }

    @Test
    fun j4_requestsResolveThroughHttpDnsWithTheWrappedDnsAsFallback() {
        core.reset()
        idle()
        // localhost isn't served by HTTP DNS, so the wrapped Dns answers it and records it.
        assertEquals(listOf("127.0.0.1"), dns.lookup("localhost").map { it.hostAddress })
        assertEquals(listOf("localhost"), localLookups)
        ok()
        val request = get("api.test")
        assertEquals("127.0.0.1", RequestExtFunc.getTargetIp(request))
        assertEquals(listOf("localhost"), localLookups)
        // The Host header keeps the name and port, not the IP.
        assertEquals("api.test:${appServer.port}", appServer.takeRequest().getHeader("Host"))
    }

    @Test
    fun j5_eachCallIsMeasuredAndReported() {
        core.reset()
        idle()
        ok()
        get("api.test")
        // single() fails if there are zero or several call_end events, so each call reports
        // exactly once.
        val call = events.single { it.startsWith("10000/call_end") }
        listOf("\"host\":\"api.test\"", "\"success\":\"true\"", "\"target_ip\":\"127.0.0.1\"", "\"code\":\"200\"",
            "\"dns_type\":\"TYPE_HTTP\"", "\"protocols\":\"[HTTP_1_1]\"").forEach { assertTrue(it, call.contains(it)) }
        assertTrue(events.single { it.startsWith("10000/http_body") }.contains("\"success\":\"true\""))
    }

    @Test
    fun j6_callErrorReporterMarksTheRetryAndTellsTheAllocationOnce() {
        val request = Request.Builder().url("https://api.test/").build()
        val call = client.newCall(request)
        val stat = CallStat("api.test", "/", com.heytap.common.bean.NetworkType.DEFAULT)
        CallExtFunc.setCallStat(call, stat)
        val allocation = StreamAllocation().apply { realStreamAllocation = RealStreamAllocation() }
        val real = allocation.realStreamAllocation!!
        CallErrorReporter.reportFailure(client, call, request, allocation, IOException("boom"))
        CallErrorReporter.reportFailure(client, call, request, allocation, IOException("again"))
        CallErrorReporter.reportError(client, call, IOException("late"))
        assertTrue(request.getRetryStatus())
        assertEquals(listOf("boom"), real.exceptions.map { it.message })
        assertEquals("java.io.IOException:boomjava.io.IOException:againjava.io.IOException:late",
            stat.httpStat.errorMessage.toString())
        assertEquals("java.io.IOException:boomjava.io.IOException:again", stat.quicStat.quicErrorMessage.toString())
        assertEquals(2, events.count { it.startsWith("10000/quic_end") })
    }

    @Test
    fun j6_aDnsChangeEvictsTheHostsPooledConnections() {
        // The final assertNotNull keeps the evictor referenced for the whole test.
        val evictor = ConnectionEvictor(client)
        core.reset()
        idle()
        repeat(3) { ok() }
        get("api.test")
        get("api.test")
        // Changes the stub's answer, then forces a synchronous refresh; true means the refresh
        // went through.
        dnsServer.table["api.test"] = listOf("127.0.0.1")
        assertTrue(core.refreshHostSync("api.test", true))
        get("api.test")
        // sequenceNumber counts requests on one connection. 0 then 1 shows the second call reused
        // the pooled connection; 0 for the third shows a new connection after the DNS change.
        assertEquals(listOf(0, 1, 0), List(3) { appServer.takeRequest().sequenceNumber })
        assertNotNull(evictor)
    }

    @Test
    fun j6_theVersionHeaderHandshakeLeadsToAnUpdate() {
        // The request must carry the current "p6:version". The response header offers version+1,
        // and the listener reacts with a config check, seen as the stub's check counter rising.
        val ctrl = handshake("p6")
        val version = ctrl.getIdentity().second
        ok("TAP-APP-CONF-VER" to "p6:${version + 1}")
        val checks = configServer.checks.get()
        get("api.test")
        assertEquals("p6:$version", appServer.takeRequest().getHeader("TAP-APP-CONF-VER"))
        waitFor { configServer.checks.get() > checks }
    }

    /** A product's cloud config with the bridge's header hooks, past its start's check, updating at once. */
    private fun handshake(product: String): CloudConfigCtrl {
        // With the static interval at 0, no wait is imposed between config checks.
        CloudConfigCtrl::class.java.getDeclaredField("requestIntervalMillis").apply { isAccessible = true }.setInt(null, 0)
        val ctrl = CloudConfigFactory.create(center, config(product))!!
        // Waits until the start-up check has reached the stub and the delayed task is no longer
        // running, before the hooks are added.
        waitFor { configServer.checks.get() > 0 && !ctrl.delayTaskRunning.get() }
        Thread.sleep(300)
        center.addRequestHeaderHandle(HeaderProvider(ctrl))
        center.addResponseHeaderInterceptors(AppConfigListener(ctrl, center, product))
        return ctrl
    }

    @Test
    fun j7_failedConnectionsDemoteTheAddressInLaterLookups() {
        // "default" keeps addresses of every family, so only weight affects the order.
        configServer.publish("IpStrategyConfig", 1, 1, CloudConfigServer.database(listOf("api.test", "default")))
        ipSwitcher.setup(CloudConfigFactory.create(center, config("p7"))!!, center, "p7")
        core.reset()
        idle()
        try {
            get("down.test")
            fail("127.0.0.2 has no server")
        } catch (expected: IOException) {
        }
        val firsts = List(200) { dns.lookup("api.test").first().hostAddress }
        assertTrue(firsts.count { it == "127.0.0.1" } > 180)
    }

    @Test
    fun j7_aRefusedConnectReachesHttpDnsWhichDropsTheAddress() {
        core.reset()
        idle()
        try {
            get("down.test")
            fail("127.0.0.2 has no server")
        } catch (expected: IOException) {
        }
        // Lets the core handle the failure report on io before the lookup.
        idle()
        assertTrue(center.lookup("down.test", appServer.port, false, "http://down.test/") { emptyList() }.isEmpty())
    }

    @Test
    fun j9_theRequestExecutorSendsToTheIpForTheHostHeader() {
        appServer.enqueue(MockResponse().setBody("answer").setHeader("X-Server", "local"))
        // The URL targets the IP while the Host header names the host; the server must see the
        // header unchanged.
        val request = HttpRequest.Builder().url("http://127.0.0.1:${appServer.port}/v1/q").addHeader("Host", "named.test").build()
        val response = HeyCenter.getService(IRequestHandler::class.java)!!.doRequest(request)
        assertEquals(200, response.code())
        assertEquals("answer", String(response.body()!!))
        // The lower-case key still finds X-Server, so header lookup ignores case.
        assertEquals("local", response.headers()["x-server"])
        val recorded = appServer.takeRequest()
        assertEquals("named.test", recorded.getHeader("Host"))
        assertEquals("/v1/q", recorded.path)
    }

    @Test
    fun r1_gslbEntriesWithNonNumericValuesAreDroppedAndSameUrlsMerged() {
        // "1,x" and the empty "d" are dropped, while "4;5" stays, so ';' is accepted inside a
        // value. The three "a" entries merge in order, joined by ';', into "1,2;3;6,7", and the
        // output keeps first-appearance order.
        val loader = GslbConfigLoader()
        val entries = listOf(GslbEntity("a", "1,2"), GslbEntity("b", "1,x"), GslbEntity("a", "3"),
            GslbEntity("c", "4;5"), GslbEntity("d", ""), GslbEntity("a", "6,7"))
        assertEquals(listOf(GslbEntity("a", "1,2;3;6,7"), GslbEntity("c", "4;5")),
            loader.mergeEntries(loader.filterValidEntries(entries)))
    }

    @Test
    fun r2_strategiesFilterTheAddressesAndMissesWeighMore() {
        configServer.publish("IpStrategyConfig", 1, 1, CloudConfigServer.database(
            listOf("v4.test", "ipv4"), listOf("v6.test", "ipv6"), listOf("any.test", "default")))
        // A second switcher, separate from boot's, with its own product config; it is set up but
        // not registered with the center.
        val center2 = IpSwitcher.createIpSwitcher() as IpSwitcherCenter
        center2.setup(CloudConfigFactory.create(center, config("p8"))!!, center, "p8")
        waitFor { center2.resolveStrategy("v6.test") == "ipv6" }
        val interceptor = StrategyInterceptor(center2, logger)
        // proceed returns the given IPs as HTTP-DNS results, so intercept's output shows only the
        // strategy's filtering and weight.
        fun lookup(host: String, vararg ips: String): Response2 {
            val request = Request2(DnsIndex(host, 443), "https://$host/")
            val infos = ips.map {
                val address = InetAddress.getByName(it)
                IpInfo(host, DnsType.TYPE_HTTP.value, ip = it, inetAddress = address,
                    inetAddressList = CopyOnWriteArrayList(listOf(address)))
            }
            return interceptor.intercept(object : LookupInterceptor.Chain {
                override fun request() = request
                override fun proceed(request: Request2) = Response2.Builder(request).setIpList(infos.toMutableList()).build()
            })
        }
        // Sorted, so the comparison doesn't depend on list order.
        fun Response2.ips() = ipInfoList().map { it.inetAddress!!.hostAddress }.sorted()
        lookup("v4.test", "10.0.0.1", "::1").run { assertEquals(listOf("10.0.0.1"), ips()); assertEquals(100, weight) }
        lookup("v6.test", "10.0.0.1").run { assertTrue(ips().isEmpty()); assertEquals(120, weight) }
        lookup("any.test", "10.0.0.1", "::1").run { assertEquals(2, ips().size); assertEquals(100, weight) }
        lookup("unknown.test", "10.0.0.1").run { assertEquals(1, ips().size); assertEquals(120, weight) }
    }

    @Test
    fun r3_onlyANumericVersionForTheOwnProductUpdates() {
        val ctrl = handshake("p9")
        val version = ctrl.getIdentity().second
        // Called directly, so each header value can be tried without a request.
        val listener = AppConfigListener(ctrl, center, "p9")
        val checks = configServer.checks.get()
        // None of these may start a check: a non-numeric version, another product, no version
        // part, or the current version.
        listOf("p9:x", "other:${version + 5}", "p9", "p9:$version").forEach { value ->
            listener.applyGslbHeaders("http://api.test/") { if (it == "TAP-APP-CONF-VER") value else null }
        }
        // Gives a wrongly started check time to reach the stub before the count is compared.
        Thread.sleep(500)
        assertEquals(checks, configServer.checks.get())
        // The lambda returns this for every header name; the part after the second colon doesn't
        // stop the update.
        listener.applyGslbHeaders("http://api.test/") { "p9:${version + 1}:extra" }
        waitFor { configServer.checks.get() > checks }
    }

    @Test
    fun r4_anAddressWeighsLessOnlyAfterItsConnectionFailed() {
        val switcher = IpSwitcher.createIpSwitcher() as IpSwitcherCenter
        switcher.setup(CloudConfigFactory.create(center, config("p10"))!!, center, "p10")
        // An address with no failures weighs 100.
        assertEquals(100, switcher.getWeight("127.0.0.2"))
        core.reset()
        idle()
        try {
            get("down.test")
        } catch (expected: IOException) {
        }
        assertEquals(1, switcher.getWeight("127.0.0.2"))
        assertEquals(100, switcher.getWeight("127.0.0.1"))
        assertEquals(0, switcher.getWeight(""))
        assertFalse(events.isEmpty())
    }
}
