// Stand-in for the heytap HTTP-DNS, GSLB and all-net DNS servers: a local HTTP server on 127.0.0.1
// that answers the white list, the server-host list, host lookups and all-net lookups from a host
// table given to it.
package stub.httpdns

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * [table] maps each host to its addresses; the hosts in [whiteList] go through HTTP DNS; [apps]
 * maps the all-net app ids to their secrets. Answers:
 * - `/v1/gslb/hosts?region=R`: lines `domain,ttl,scheme` for each of [serverHosts] (port in the
 *   `httpdns_debug_port` header, which non-release clients use);
 * - `/v1/httpdns/whitelist`: the white list, comma-separated;
 * - `/v1/httpdns/dn?dn=H&region=R`: the unit set `unit-R`, then `ip,ttl,weight,0,0` per address of H
 *   (404 for a host not in the table);
 * - `/v1/allnet/d?host=H&appId=A&ts=T&sign=S`: `ip,ttl` per address, when S is md5(A+H+T+secret of A)
 *   (403 otherwise).
 */
class HttpDnsServer @JvmOverloads constructor(
    val table: MutableMap<String, List<String>>,
    val whiteList: List<String>,
    private val apps: Map<String, String> = emptyMap()
) : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val counts = ConcurrentHashMap<String, AtomicInteger>()

    /** The TTL (seconds) of each address given. */
    @Volatile
    var ttl = 600

    /** The TTL (seconds) of each server host given. */
    @Volatile
    var serverHostTtl = 600

    /** The domains given as HTTP-DNS server hosts (names of this machine). */
    val serverHosts = CopyOnWriteArrayList(listOf("localhost"))

    /** The Host header of each request, in order. */
    val hostHeaders = CopyOnWriteArrayList<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            exchange.use {
                val path = it.requestURI.path
                counts.getOrPut(path) { AtomicInteger() }.incrementAndGet()
                hostHeaders.add(it.requestHeaders.getFirst("Host").orEmpty())
                val query = (it.requestURI.rawQuery ?: "").split('&').filter { p -> p.contains('=') }
                    .associate { p -> p.substringBefore('=') to URLDecoder.decode(p.substringAfter('='), "UTF-8") }
                answer(it, path, query)
            }
        }
        server.start()
    }

    /** Requests answered on [path]. */
    fun requests(path: String): Int = counts[path]?.get() ?: 0

    private fun answer(exchange: HttpExchange, path: String, query: Map<String, String>) {
        when (path) {
            "/v1/gslb/hosts" -> {
                exchange.responseHeaders.add("httpdns_debug_port", server.address.port.toString())
                reply(exchange, 200, serverHosts.joinToString("\n") { "$it,$serverHostTtl,0" })
            }
            "/v1/httpdns/whitelist" -> reply(exchange, 200, whiteList.joinToString(","))
            "/v1/httpdns/dn" -> {
                val ips = table[query["dn"]] ?: return reply(exchange, 404, "")
                reply(exchange, 200, "unit-${query["region"]}\n" + ips.joinToString("\n") { "$it,$ttl,100,0,0" })
            }
            "/v1/allnet/d" -> {
                val host = query["host"].orEmpty()
                val secret = apps[query["appId"]]
                val sign = md5(query["appId"] + host + query["ts"] + secret)
                val ips = table[host]
                if (secret == null || sign != query["sign"] || ips == null) return reply(exchange, 403, "")
                reply(exchange, 200, ips.joinToString("\n") { "$it,$ttl" })
            }
            else -> reply(exchange, 404, "")
        }
    }

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)
}
