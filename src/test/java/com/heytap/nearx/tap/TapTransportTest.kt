/*
 * Checks DualNetworkManager and Http3Connection under Robolectric. The first test registers shadow
 * networks and lets a fresh manager find Wi-Fi, sub-Wi-Fi and cellular networks. It then binds
 * sockets and replays platform callbacks to an observer. The second test maps a local address to a
 * scripted QUIC peer and opens HTTP/3 connections through a HeyCenter-backed Dns. It checks stream
 * data, read sizes, closing, URL matching, and the events and DNS reports on success and on
 * failure.
 */
package com.heytap.nearx.tap

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import com.heytap.common.LogLevel
import com.heytap.common.Logger
import com.heytap.common.bean.NetworkType
import com.heytap.common.interfaces.DnsResultReporter
import com.heytap.nearx.net.quiche.Connection
import com.heytap.nearx.okhttp.extension.api.QuicConfig
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Dns
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Protocol
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.bridge.HeyDns
import okio.Buffer
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/** Dual network over the platform's networks, and HTTP/3 connections over the QUIC stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TapTransportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val logger = Logger(LogLevel.LEVEL_VERBOSE, "test")

    /**
     * Registers a connected network whose NetworkInfo always says Wi-Fi, so only the transport and
     * capabilities set here mark a network as cellular or Wi-Fi.
     */
    private fun network(id: Int, vararg capabilities: Int, transport: Int): Network {
        val network = ShadowNetwork.newInstance(id)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val nc = ShadowNetworkCapabilities.newInstance()
        shadowOf(nc).addTransportType(transport)
        capabilities.forEach { shadowOf(nc).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(network, nc)
        return network
    }

    @Test
    fun j8_wifiSubWifiAndCellularAreTrackedAndBound() {
        // Clears the singleton so that getInstance builds a manager that sees the networks
        // registered below.
        DualNetworkManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val internet = NetworkCapabilities.NET_CAPABILITY_INTERNET
        val wifi = network(101, internet, transport = NetworkCapabilities.TRANSPORT_WIFI)
        val cell = network(102, internet, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, transport = NetworkCapabilities.TRANSPORT_CELLULAR)
        // A second Wi-Fi network, set apart by capability 30, alongside the main one.
        network(103, internet, 30, transport = NetworkCapabilities.TRANSPORT_WIFI)
        val manager = DualNetworkManager.getInstance(app)
        assertTrue(manager.isWifiAvailable(true) && manager.isCellularAvailable(true) && manager.isSubWifiAvailable(true))
        val socket = Socket()
        // The return is the type actually bound, and the shadow confirms that the socket went to
        // the cellular network.
        assertEquals(NetworkType.CELLULAR, manager.bindSocket(socket, NetworkType.CELLULAR))
        assertTrue(shadowOf(cell).isSocketBound(socket))

        val heard = CopyOnWriteArrayList<String>()
        manager.registerObserver(object : NetworkObserver {
            override fun getDefaultType() = NetworkType.WIFI
            override fun onNetworkAvailable(network: Network?, type: NetworkType) { heard.add("up $network") }
            override fun onNetworkLost(network: Network?, type: NetworkType) { heard.add("down $network") }
        })
        manager.enableNetwork(NetworkType.WIFI)
        // Exactly one network callback is registered at this point; the test calls it by hand.
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.single()
        callback.onLost(wifi)
        assertFalse(manager.isWifiAvailable())
        // With Wi-Fi lost, a Wi-Fi bind falls back to DEFAULT.
        assertEquals(NetworkType.DEFAULT, manager.bindSocket(Socket(), NetworkType.WIFI))
        callback.onAvailable(wifi)
        assertTrue(manager.isWifiAvailable())
        // The observer hears the loss and the return, in that order.
        assertEquals(listOf("down $wifi", "up $wifi"), heard)
        // Cellular asked for again (as resetCellularObserver does) holds one request, not two.
        manager.enableNetwork(NetworkType.CELLULAR)
        manager.resetCellularObserver()
        // Two callbacks in all: the Wi-Fi one and a single cellular one.
        assertEquals(2, shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size)
    }

    @Test
    fun j9_http3ConnectionsCarryStreamsOverQuicAndReportTheirConnect() {
        Connection.PEERS["127.0.0.1:4433"] = Connection.Peer { headers, body, out ->
            out.write("${headers[":path"]} got ${body.size}".toByteArray())
            if (headers[":path"] == "/big") out.write(ByteArray(15000))
            mapOf(":status" to "200")
        }
        val center = HeyCenter(app, logger)
        val reports = CopyOnWriteArrayList<String>()
        // Records each connect outcome the connection reports, as ip, success and message.
        center.regComponent(DnsResultReporter::class.java, DnsResultReporter { _, ip, _, success, _, message ->
            reports.add("$ip $success $message".trim())
        })
        // The address resolves through HeyCenter's chain, although the route already fixes
        // 127.0.0.1.
        val dns = HeyDns.wrap(Dns.SYSTEM, center)
        // This call only carries events and attach info; it is never executed.
        val call = OkHttpClient.Builder().build().newCall(Request.Builder().url("https://quic.test:4433/").build())
        val events = CopyOnWriteArrayList<String>()
        val listener = object : EventListener() {
            override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
                events.add("end $protocol")
            }

            override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
                events.add("failed $protocol")
            }
        }
        fun connection(port: Int) = Http3Connection(ConnectionPool(), logger,
            Route(Address(HttpUrl.parse("https://quic.test:$port/")!!, dns), Proxy.NO_PROXY, InetSocketAddress("127.0.0.1", port)),
            QuicConfig())

        val connection = connection(4433)
        connection.connect(1000, 1000, 1000, 0, false, call, listener)
        val stream = connection.newStream(listOf(Http3Header(":path", "/up")), true, 1000, 1000)
        // Closing the sink ends the request body, so the peer sees all 25000 bytes.
        stream.sink.buffer().apply { write(ByteArray(25000)); close() }
        assertEquals("200", stream.takeHeaders()[":status"])
        assertEquals("/up got 25000", stream.source.buffer().readUtf8())
        // A read gives what one receive brought (at most 10000 bytes) without asking for more; then the end.
        val big = connection.newStream(listOf(Http3Header(":path", "/big")), false, 1000, 1000).source
        // The /big reply is /big got 0, which is 10 bytes, plus 15000 zero bytes, 15010 in all; a
        // 16384-byte read still gets 10000, then 5010, then -1.
        assertEquals(listOf(10000L, 5010L, -1L), List(3) { big.read(Buffer(), 16384) })
        stream.closeStream(ErrorCode.CANCEL)
        try {
            // After CANCEL, the source refuses reads.
            stream.source.read(Buffer(), 10)
            fail("the stream was closed")
        } catch (expected: IOException) {
        }
        // Another https host on the same port is supported; plain http is not.
        assertTrue(connection.supportsUrl(HttpUrl.parse("https://other.test:4433/")!!))
        assertFalse(connection.supportsUrl(HttpUrl.parse("http://quic.test:4433/")!!))

        try {
            // No peer is mapped at 4434, so the handshake fails.
            connection(4434).connect(1000, 1000, 1000, 0, false, call, listener)
            fail("no peer on 4434")
        } catch (expected: IOException) {
        }
        assertEquals(listOf("end QUIC", "failed QUIC"), events)
        assertEquals("127.0.0.1 true", reports[0])
        // The report itself is passed as the assertion message, so a mismatch shows it.
        assertTrue(reports[1], reports[1].startsWith("127.0.0.1 false java.io.IOException: QUIC handshake"))
        // Both connects share call, so the failed address lands in its request's failedIps.
        assertEquals(listOf("127.0.0.1"), call.request().attachInfo["failedIps"])
    }
}
