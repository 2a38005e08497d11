/*
 * Runs HttpDnsCore as a host would, against one local server per test. start wires a HeyCenter
 * with the platform services and returns a core that has not been reset. lookup goes through the
 * center's chain with a local fallback that answers 127.0.0.9. idle or waitFor let background work
 * end before the server's per-path request counts are checked. The core's background work runs on
 * the single io thread in the companion object, which is what makes idle a dependable wait.
 */
package com.heytap.httpdns

import android.util.Base64
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.api.DnsUpdateListener
import com.heytap.common.api.IpAddressVerifier
import com.heytap.common.api.NetworkInfoProvider
import com.heytap.common.iinterface.IApkInfo
import com.heytap.common.iinterface.IRequestHandler
import com.heytap.common.model.DnsType
import com.heytap.common.util.IpUtil
import com.heytap.httpdns.allnet.AllnetConfig
import com.heytap.httpdns.allnet.AllnetHttpDnsLogic
import com.heytap.httpdns.device.EnvType
import com.heytap.httpdns.device.EnvVariant
import com.heytap.httpdns.device.HttpDnsConfig
import com.heytap.httpdns.dnsList.DnsListManager
import com.heytap.httpdns.whilteList.DomainWhiteLogic
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.httpdns.IpInfo
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stub.httpdns.HttpDnsServer
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * HTTP DNS as a host uses it: a HeyCenter with the network info provider and the request handler,
 * an HttpDnsCore on it, lookups through the center's chain, against the local HTTP-DNS server.
 * Robolectric keeps static state between tests, so each test starts with the process-wide stores
 * emptied, as in a new process.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HttpDnsCoreTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Handed to the core; a5 finds the stored GSLB key here, and a7 backdates the white list pull
     * time here.
     */
    private val prefs = app.getSharedPreferences("httpdns", 0)
    /**
     * JUnit makes a new instance per test, so server is uninitialised when each test begins; start
     * creates it only if the test has not, which lets a3 build its own with its settings first.
     */
    private lateinit var server: HttpDnsServer
    private lateinit var center: HeyCenter
    private val localHosts = CopyOnWriteArrayList<String>()

    /**
     * table maps each host to the IPs the server returns, whiteList is the server's list, inner is
     * the built-in list, and apps holds the app entries the server accepts.
     */
    private fun start(
        table: Map<String, List<String>>, whiteList: List<String>, inner: List<String>? = null,
        allnet: AllnetConfig = AllnetConfig(false, "CN", "", ""), apps: Map<String, String> = emptyMap()
    ): HttpDnsCore {
        if (!::server.isInitialized) server = HttpDnsServer(table.toMutableMap(), whiteList, apps)
        System.setProperty("heytap.httpdns.url", server.url)
        center = HeyCenter(app, Logger(LogLevel.LEVEL_VERBOSE, "test"))
        center.regComponent(NetworkInfoProvider::class.java, NetworkInfoProvider(app))
        // regService is static, so these services are process-wide and replace earlier ones; b2
        // swaps the request handler the same way.
        HeyCenter.regService(IRequestHandler::class.java, IRequestHandler { HttpClient.defaultClient().execute(it) })
        HeyCenter.regService(IApkInfo::class.java, object : IApkInfo {
            override val packageName: String = app.packageName
        })
        HeyCenter.regService(IpAddressVerifier::class.java, IpUtil)
        // app1 and store reappear in the Route-Data header checked in a5.
        val config = HttpDnsConfig(true, true, "app1", "1.0", "store", "", inner)
        return HttpDnsCore(center, EnvVariant(EnvType.TEST, "CN"), config, allnet, HttpDnsDao.create(app), prefs, null, io)
    }

    private fun lookup(host: String): List<IpInfo> = center.lookup(host, 443, false, "https://$host/") {
        localHosts.add(it)
        listOf(IpInfo(it, DnsType.TYPE_LOCAL.value, ip = "127.0.0.9"))
    }

    private fun ips(host: String) = lookup(host).map { it.ip }

    /**
     * io has one thread, so each empty task's get returns only after everything queued before it;
     * three rounds also cover tasks that queue more work behind themselves.
     */
    private fun idle() = repeat(3) { io.submit {}.get() }

    /**
     * Polls 100 times at 50 ms, about five seconds, for work not tied to io, then fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            Thread.sleep(50)
        }
        fail("condition not met")
    }

    @Before
    fun newProcess() {
        // Each static field is set to null by reflection; a field name that no longer exists makes
        // getDeclaredField throw NoSuchFieldException, failing every test in setup.
        listOf(DomainWhiteLogic::class.java to "sharedCache", DnsListManager::class.java to "sharedCache",
            HttpDnsCore::class.java to "sharedResolverHolder", AllnetHttpDnsLogic::class.java to "instance")
            .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    }

    @After
    fun stop() = server.close()

    @Test
    fun a1_startUsesBuiltInListThenTheServerList() {
        val core = start(mapOf("wl.test" to listOf("10.0.0.1")), listOf("wl.test"), inner = listOf("inner.test"))
        // One round on io leaves the built-in inner list in force; the next round lets the server
        // list arrive and replace it.
        idle()
        assertTrue(core.isWhiteListed("inner.test"))
        idle()
        assertEquals(1, server.requests("/v1/httpdns/whitelist"))
        assertTrue(core.isWhiteListed("wl.test"))
        assertFalse(core.isWhiteListed("inner.test"))
    }

    @Test
    fun a2_whiteListedHostsResolveByHttpDnsOthersLocally() {
        // Only a.test is on the list, so b.test goes to the local fallback even though the server
        // knows it.
        start(mapOf("a.test" to listOf("10.0.0.1", "10.0.0.2"), "b.test" to listOf("10.9.9.9")), listOf("a.test")).reset()
        val answer = lookup("a.test")
        assertEquals(setOf("10.0.0.1", "10.0.0.2"), answer.map { it.ip }.toSet())
        assertTrue(answer.all { it.dnsType == DnsType.TYPE_HTTP.value && it.port == 443 })
        assertEquals(answer.map { it.ip }, answer.map { it.inetAddress!!.hostAddress })
        assertEquals(listOf("127.0.0.9"), ips("b.test"))
        assertEquals(listOf("b.test"), localHosts)
    }

    @Test
    fun a3_serverHostListIsUsedAndRefetchedAfterItsTtl() {
        server = HttpDnsServer(mutableMapOf("s.test" to listOf("10.0.3.1")), listOf("s.test"))
        server.serverHostTtl = 1
        val core = start(emptyMap(), emptyList())
        core.reset()
        idle()
        assertEquals(1, server.requests("/v1/gslb/hosts"))
        assertTrue(core.refreshHostSync("s.test", true))
        assertTrue(server.hostHeaders.last().startsWith("localhost:"))
        // 1100 ms outlasts the host list TTL of 1, so the next refresh sets off a second host list
        // fetch, which waitFor polls for.
        Thread.sleep(1100)
        core.refreshHostSync("s.test", true)
        waitFor { server.requests("/v1/gslb/hosts") == 2 }
    }

    @Test
    fun a4_failedIpsAreSkippedAndTheHostRefreshedWhenNoneIsLeft() {
        val core = start(mapOf("f.test" to listOf("10.0.1.1", "10.0.1.2"), "v6.test" to listOf("2001:db8::1")),
            listOf("f.test", "v6.test"))
        core.reset()
        assertEquals(2, ips("f.test").size)
        core.reportConnection("f.test", 443, "10.0.1.1", false, "refused")
        idle()
        // Still one dn request: a failed IP with another one left is skipped without a refetch.
        assertEquals(1, server.requests("/v1/httpdns/dn"))
        assertEquals(listOf("10.0.1.2"), ips("f.test"))
        // Changing the server's answer first lets the refetch after the last IP fails be told
        // apart by its new IP.
        server.table["f.test"] = listOf("10.0.1.3")
        core.reportConnection("f.test", 443, "10.0.1.2", false, "refused")
        waitFor { server.requests("/v1/httpdns/dn") == 2 }
        idle()
        assertEquals(listOf("10.0.1.3"), ips("f.test"))
        // Java's Inet6Address prints all eight groups without :: compression.
        assertEquals("2001:db8:0:0:0:0:0:1", lookup("v6.test").single().inetAddress!!.hostAddress)
    }

    @Test
    fun a5_headersGslbKeyChangeNoticesAndResolveMode() {
        val core = start(mapOf("h.test" to listOf("10.0.4.1")), listOf("h.test"))
        val updates = CopyOnWriteArrayList<String>()
        val listener = object : DnsUpdateListener {
            override fun onHostsUpdated(hosts: List<String>) { updates.add("hosts:$hosts") }
            override fun onIpsUpdated(host: String, ips: List<String>) { updates.add("$host:$ips") }
        }
        DnsListenerRegistry.addListener(listener)
        core.reset()
        lookup("h.test")
        assertTrue(updates.contains("h.test:[10.0.4.1]"))
        val headers = center.buildRequestHeaders("https://h.test/a")
        assertEquals("unit-CN", headers["TAP-SET"])
        assertEquals("0,0", headers["TAP-GSLB"])
        val route = String(Base64.decode(headers["Route-Data"], Base64.NO_WRAP)).split('\u0001')
        assertEquals(listOf("1", "app1"), listOf(route[0], route[2]))
        assertEquals("store", route.last())

        val response = mapOf("TAP-GSLB-KEY" to "k1", "TAP-GSLB" to "5,7")
        // The response headers are read through the lambda; the GSLB key goes to the context
        // holder and is also persisted in prefs.
        center.applyResponseHeaders("https://h.test/a") { response[it] }
        assertEquals("k1", core.contextHolder.getTapGslbKey())
        assertEquals("k1", prefs.getString("TAP-GSLB-KEY", null))
        // Once the work queued by the response has run, the new TAP-GSLB value is sent on later
        // requests, the white list and the host IPs have each been fetched again, and a hosts
        // notice has been heard.
        idle()
        assertEquals("5,7", center.buildRequestHeaders("https://h.test/a")["TAP-GSLB"])
        assertEquals(2, server.requests("/v1/httpdns/whitelist"))
        assertEquals(2, server.requests("/v1/httpdns/dn"))
        assertTrue(updates.contains("hosts:[h.test]"))

        assertEquals(1, core.resolveMode("h.test"))
        assertEquals(0, core.resolveMode("x.test"))
        DnsListenerRegistry.addListener(listener)
    }

    @Test
    fun a6_allnetNeedsCredentialsThenResolvesOtherHosts() {
        val table = mapOf("an.test" to listOf("10.0.2.1"))
        val apps = mapOf("aid" to "secret")
        // fail sits inside the try, but its AssertionError is not an IllegalArgumentException, so
        // a start that does not throw still fails the test.
        try {
            start(table, listOf("wl.test"), allnet = AllnetConfig(true, "CN", "aid", ""), apps = apps)
            fail("an empty app secret must be refused")
        } catch (expected: IllegalArgumentException) {
        }
        // an.test is not on the white list, so it resolves through all-net, as its dnsType and the
        // empty localHosts show.
        val core = start(table, listOf("wl.test"), allnet = AllnetConfig(true, "CN", "aid", "secret"))
        core.reset()
        val answer = lookup("an.test").single()
        assertEquals("10.0.2.1", answer.ip)
        assertEquals(DnsType.TYPE_HTTP_ALLNET.value, answer.dnsType)
        assertEquals(1, core.resolveMode("an.test"))
        assertTrue(localHosts.isEmpty())
    }

    @Test
    fun a9_ipLiteralsAreNotLeftToAllnet() {
        val core = start(emptyMap(), listOf("wl.test"), allnet = AllnetConfig(true, "CN", "aid", "secret"))
        core.reset()
        // With all-net on, an IPv4 literal still gets mode 0, while the listed host gets mode 1.
        assertEquals(0, core.resolveMode("10.1.1.1"))
        assertEquals(1, core.resolveMode("wl.test"))
    }

    @Test
    fun a7_whiteListIsFetchedAgainAfterSevenDays() {
        val core = start(mapOf("e.test" to listOf("10.0.5.1")), listOf("e.test"))
        core.reset()
        // reset already fetched the list once, so no fetch is due and the call returns false.
        assertFalse(core.checkWhiteList(false, true))
        assertEquals(1, server.requests("/v1/httpdns/whitelist"))
        prefs.edit().putLong("dn_list_pull_time", System.currentTimeMillis() - 6 * DAY).commit()
        assertFalse(core.checkWhiteList(false, true))
        // Six days is too soon. Seven days and one second is past the limit whichever way the
        // boundary is compared, and the true return comes with a second fetch.
        prefs.edit().putLong("dn_list_pull_time", System.currentTimeMillis() - 7 * DAY - 1000).commit()
        assertTrue(core.checkWhiteList(false, true))
        assertEquals(2, server.requests("/v1/httpdns/whitelist"))
    }

    @Test
    fun a8_expiredIpsAreServedWhileRefreshed() {
        val core = start(mapOf("t.test" to listOf("10.0.6.1")), listOf("t.test"))
        // Set after start but before reset, so the IPs that reset fetches carry a TTL of 1.
        server.ttl = 1
        core.reset()
        assertEquals(listOf("10.0.6.1"), ips("t.test"))
        Thread.sleep(1100)
        server.table["t.test"] = listOf("10.0.6.2")
        // Past its TTL, the old IP is still returned at once while the refetch runs.
        assertEquals(listOf("10.0.6.1"), ips("t.test"))
        waitFor { server.requests("/v1/httpdns/dn") == 2 }
        idle()
        assertEquals(listOf("10.0.6.2"), ips("t.test"))
    }

    @Test
    fun b1_aRefreshThatThrowsDoesNotHoldBackLaterRefreshes() {
        val core = start(mapOf("r.test" to listOf("10.0.7.1")), listOf("r.test"))
        val failing = object : DnsUpdateListener {
            var failed = false
            override fun onHostsUpdated(hosts: List<String>) {}
            override fun onIpsUpdated(host: String, ips: List<String>) {
                // Throws on the first IPs notice for r.test only, marking failed as it does.
                if (host == "r.test" && !failed) throw IllegalStateException("listener failed").also { failed = true }
            }
        }
        DnsListenerRegistry.addListener(failing)
        core.reset()
        try {
            core.refreshHostSync("r.test", true)
            fail("the listener's failure reaches the caller")
        } catch (expected: IllegalStateException) {
        }
        // && runs the second refresh only after the listener really failed; that refresh must
        // succeed and send its own dn request.
        assertTrue(failing.failed && core.refreshHostSync("r.test", true))
        assertEquals(2, server.requests("/v1/httpdns/dn"))
    }

    @Test
    fun b2_anUnusedAllnetCacheIsDroppedWithoutTheOneThatReplacedIt() {
        val core = start(mapOf("an.test" to listOf("10.0.2.1")), listOf("wl.test"),
            allnet = AllnetConfig(true, "CN", "aid", "secret"), apps = mapOf("aid" to "secret"))
        core.reset()
        val waiting = CountDownLatch(1)
        val answer = CountDownLatch(1)
        val queries = AtomicInteger()
        // The first two all-net queries get no answer, the first of them only once the test lets it go.
        HeyCenter.regService(IRequestHandler::class.java, IRequestHandler {
            // Counts all-net queries only; other requests get 0 and go straight to the real
            // client.
            val n = if ("/v1/allnet/" in it.url) queries.incrementAndGet() else 0
            if (n == 1) waiting.countDown().also { answer.await() }
            if (n in 1..2) throw IOException("no answer")
            HttpClient.defaultClient().execute(it)
        })
        fun allnet() = AllnetHttpDnsLogic.lookup("an.test", "https://an.test/", false)?.map { it.ip }
        val first = Thread { allnet() }.apply { start() }
        // Waiting here makes sure the first lookup is inside its query before the others start.
        waiting.await()
        // A second lookup shares the first one's cache, gets no answer and drops it; a third builds one with an answer.
        assertEquals(null, allnet())
        assertEquals(listOf("10.0.2.1"), allnet())
        answer.countDown()
        first.join()
        // The first lookup, left with no answer, drops its own cache only: the answer is kept.
        assertEquals(listOf("10.0.2.1"), allnet())
        // Three queries in all: the last lookup is answered from the kept cache.
        assertEquals(3, queries.get())
    }

    companion object {
        private const val DAY = 24 * 3600 * 1000L

        private val io = Executors.newSingleThreadExecutor()
    }
}
