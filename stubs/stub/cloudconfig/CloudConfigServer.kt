// Stand-in for the heytap cloud-config server: a local HTTP server on 127.0.0.1 that answers
// checkUpdate from a folder of signed config packages and serves their downloads.
package stub.cloudconfig

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.bean.GzipStreams
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import okio.ByteString
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.Properties
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Each package in [folder] is a config at one version (see ConfigUnzipper for the format); a file
 * `<code>.delete` holding a type and product version asks clients to delete that config. A check answers, per config code
 * asked: the newest version held (with its download url), -1 for a deleted one, -2 for an unknown one.
 */
class CloudConfigServer(private val folder: File) : Closeable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** checkUpdate requests answered. */
    val checks = AtomicInteger()

    @Volatile
    var lastRequest: CheckUpdateConfigRequest? = null
        private set

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        folder.mkdirs()
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            exchange.use {
                val path = it.requestURI.path
                when {
                    path.endsWith("/checkUpdate") -> reply(it, 200, checkUpdate(it.requestURI.rawQuery ?: ""))
                    path.startsWith("/download/") -> File(folder, path.removePrefix("/download/")).let { file ->
                        if (file.isFile) reply(it, 200, file.readBytes()) else reply(it, 404, ByteArray(0))
                    }
                    else -> reply(it, 404, ByteArray(0))
                }
            }
        }
        server.start()
    }

    /** Puts [data] as config [code] at [version], signed with [privateKey]. */
    @JvmOverloads
    fun publish(code: String, type: Int, version: Int, data: ByteArray, privateKey: String = TEST_PRIVATE_KEY) {
        File(folder, "$code.delete").delete()
        File(folder, "${code}_$version.zip").writeBytes(pack(code, type, version, data, privateKey))
    }

    /** Drops config [code]'s packages and asks clients to delete it, as a new product version. */
    fun delete(code: String) {
        val version = productVersion() + 1
        val type = packages().filter { it.code == code }.onEach { it.file.delete() }.firstOrNull()?.type ?: 1
        File(folder, "$code.delete").writeText("$type $version")
    }

    /** The newest version of any package or deletion. */
    private fun productVersion() = (packages().map { it.version } + deletions().map { it.second }).maxOrNull() ?: 0

    private fun deletions() = (folder.listFiles { f -> f.name.endsWith(".delete") } ?: emptyArray())
        .map { it.readText().split(' ').let { (type, version) -> type.toInt() to version.toInt() } }

    override fun close() = server.stop(0)

    private fun checkUpdate(query: String): ByteArray {
        val body = query.split('&').first { it.startsWith("body=") }.removePrefix("body=")
        val request = CheckUpdateConfigRequest.ADAPTER.decode(GzipStreams.ungzip(Base64.getUrlDecoder().decode(body)))
        lastRequest = request
        checks.incrementAndGet()
        val held = packages()
        val items = request.itemList.map { asked ->
            val code = asked.configCode!!
            val newest = held.filter { it.code == code }.maxByOrNull { it.version }
            val deleted = File(folder, "$code.delete")
            when {
                newest != null -> ConfigItem(code, newest.type, newest.version, "$url/download/${newest.file.name}", 0, ByteString.EMPTY)
                deleted.isFile -> ConfigItem(code, deleted.readText().substringBefore(' ').toInt(), -1, null, 0, ByteString.EMPTY)
                else -> ConfigItem(code, 1, -2, null, 0, ByteString.EMPTY)
            }
        }
        val response = CheckUpdateConfigResponse(200, items, request.productId, productVersion())
        return GzipStreams.gzip(CheckUpdateConfigResponse.ADAPTER.encode(response))
    }

    private fun packages() = (folder.listFiles { f -> f.name.endsWith(".zip") } ?: emptyArray()).map { file ->
        val info = ZipFile(file).use { zip -> Properties().apply { load(zip.getInputStream(zip.getEntry("info"))) } }
        Package(info.getProperty("configCode"), info.getProperty("type").toInt(), file, info.getProperty("version").toInt())
    }

    private class Package(val code: String, val type: Int, val file: File, val version: Int)

    private fun reply(exchange: HttpExchange, code: Int, body: ByteArray) {
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    companion object {
        /** Private half (PKCS#8, hex) of the test key pair whose public half TestEnv gives. */
        const val TEST_PRIVATE_KEY =
            "308187020100301306072a8648ce3d020106082a8648ce3d030107046d306b02010104203b736c18dd3cf3c25b9cfb2a0260a8c149b0b13df83b2712364713f4735cb35da144034200047f19cdaa6afce8943decf4e745f43f9d349ebdd9132850723d3c5757d902a9908247536bc9ac5ca989d88f1df9d0114ca3b2876a69cfe5bde69e3665113f2a01"

        /** A config package: zip of info, data and the signature of both by [privateKey]. */
        @JvmStatic
        @JvmOverloads
        fun pack(code: String, type: Int, version: Int, data: ByteArray, privateKey: String = TEST_PRIVATE_KEY): ByteArray {
            val info = "configCode=$code\ntype=$type\nversion=$version\n".toByteArray()
            val key = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(hex(privateKey)))
            val sign = Signature.getInstance("SHA256withECDSA").run {
                initSign(key)
                update(info + data)
                sign()
            }
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                mapOf("info" to info, "data" to data, "sign" to sign.joinToString("") { "%02x".format(it) }.toByteArray())
                    .forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry() }
            }
            return out.toByteArray()
        }

        /** A database config's data: gzip of a SQLite file whose table `config` holds [rows]. */
        @JvmStatic
        fun database(vararg rows: List<String>): ByteArray {
            val file = File.createTempFile("config", ".db").apply { delete() }
            val db = SQLiteDatabase.openOrCreateDatabase(file, null)
            val columns = (1..rows.maxOf { it.size }).map { "c$it" }
            db.execSQL("CREATE TABLE config (${columns.joinToString { "$it TEXT" }})")
            rows.forEach { row ->
                db.execSQL("INSERT INTO config (${columns.take(row.size).joinToString()}) VALUES (${row.joinToString { "?" }})", row.toTypedArray())
            }
            db.close()
            return GzipStreams.gzip(file.readBytes()).also { file.delete() }
        }

        private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
