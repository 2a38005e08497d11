/*
 * Stores the HTTP-DNS data in one SQLite database with four tables: addresses keyed by host and
 * carrier, unit sets by host and aug, server hosts by preset host, and a flat white list. Every
 * change runs through write, so each replace (a delete, then inserts) commits or rolls back as a
 * whole. Every read runs through query, which turns each cursor row into an object with a lambda.
 * Instances come only from create.
 */
package com.heytap.httpdns

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.heytap.common.model.DnsType
import com.heytap.httpdns.dnsList.AddressInfo
import com.heytap.httpdns.domainUnit.DomainUnitEntity
import com.heytap.httpdns.serverHost.ServerHostInfo
import com.heytap.httpdns.whilteList.DomainWhiteEntity
import okhttp3.httpdns.IpInfo

/** The HTTP-DNS part's SQLite store: addresses, unit sets, server hosts and the white list. */
class HttpDnsDao private constructor(context: Context) :
    SQLiteOpenHelper(context, "heytap_httpdns.db", null, 1) {

    /**
     * Runs only when the database file is first made; no table has a key or unique constraint, so
     * one row per key holds only because the save methods delete before they insert.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE ip_info (host TEXT, carrier TEXT, ip TEXT, port INTEGER, dns_type INTEGER, ttl INTEGER, weight INTEGER, dn_unit_set TEXT, fail_count INTEGER, fail_time INTEGER, fail_msg TEXT, expire INTEGER)")
        db.execSQL("CREATE TABLE domain_unit (host TEXT, aug TEXT, adg TEXT, dn_unit_set TEXT, version INTEGER)")
        db.execSQL("CREATE TABLE server_host (preset_host TEXT, gslb_key TEXT, host TEXT, scheme TEXT, port INTEGER, weight INTEGER, expired_at INTEGER)")
        db.execSQL("CREATE TABLE white_list (host TEXT)")
    }

    /**
     * With the version held at 1, SQLite has no upgrade to run here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Writes the failure record, weight and expiry of each address. */
    fun updateIpList(ipList: List<IpInfo>) = write {
        // Only rows already stored are changed: an address with no matching host, carrier, ip and
        // port row updates nothing and is not inserted.
        ipList.forEach {
            val values = ContentValues().apply {
                put("fail_count", it.failCount)
                put("fail_time", it.failTime)
                put("fail_msg", it.failMsg)
                put("weight", it.weight)
                put("expire", it.expire)
            }
            // Selection arguments are bound as text, hence the port's toString.
            update("ip_info", values, "host=? AND carrier=? AND ip=? AND port=?",
                arrayOf(it.host, it.carrier, it.ip, it.port.toString()))
        }
    }

    /** Replaces the host's addresses for its carrier. */
    fun saveAddressInfo(addressInfo: AddressInfo) = write {
        // The delete uses the AddressInfo's host and carrier, while each inserted row takes them
        // from its IpInfo.
        delete("ip_info", "host=? AND carrier=?", arrayOf(addressInfo.host, addressInfo.carrier))
        addressInfo.ipList.forEach {
            insert("ip_info", null, ContentValues().apply {
                put("host", it.host)
                put("carrier", it.carrier)
                put("ip", it.ip)
                put("port", it.port)
                put("dns_type", it.dnsType)
                put("ttl", it.ttl)
                put("weight", it.weight)
                put("dn_unit_set", it.dnUnitSet)
                put("fail_count", it.failCount)
                put("fail_time", it.failTime)
                put("fail_msg", it.failMsg)
                put("expire", it.expire)
            })
        }
    }

    /**
     * Null when the host has no row for this carrier; the result's type is TYPE_HTTP whatever
     * dns_type the rows hold, and a null ip becomes "".
     */
    fun queryAddressInfo(host: String, carrier: String): AddressInfo? {
        val ips = query("SELECT * FROM ip_info WHERE host=? AND carrier=?", host, carrier) {
            IpInfo(host, int("dns_type"), long("ttl"), carrier, string("ip").orEmpty(), int("port"), int("weight"),
                string("dn_unit_set"), int("fail_count"), long("fail_time"), string("fail_msg"), long("expire"))
        }
        if (ips.isEmpty()) return null
        return AddressInfo(host, DnsType.TYPE_HTTP.value, carrier).also { it.ipList.addAll(ips) }
    }

    fun saveDomainUnit(entity: DomainUnitEntity) = write {
        // Keeps at most one unit set row per host and aug.
        delete("domain_unit", "host=? AND aug=?", arrayOf(entity.host, entity.aug))
        insert("domain_unit", null, ContentValues().apply {
            put("host", entity.host)
            put("aug", entity.aug)
            put("adg", entity.adg)
            put("dn_unit_set", entity.dnUnitSet)
            put("version", entity.version)
        })
    }

    fun removeDomainUnit(host: String, aug: String) = write {
        delete("domain_unit", "host=? AND aug=?", arrayOf(host, aug))
    }

    fun queryDomainUnit(host: String, aug: String): DomainUnitEntity? =
        query("SELECT * FROM domain_unit WHERE host=? AND aug=?", host, aug) {
            // Null dn_unit_set or adg columns become ""; only the first matching row is returned.
            DomainUnitEntity(string("dn_unit_set").orEmpty(), long("version"), host, aug, string("adg").orEmpty())
        }.firstOrNull()

    /**
     * The query helper returns an empty list, not null, when nothing matches.
     */
    fun queryServerHosts(presetHost: String): List<ServerHostInfo>? =
        query("SELECT * FROM server_host WHERE preset_host=?", presetHost) { serverHost() }

    fun queryAllServerHosts(): List<ServerHostInfo>? = query("SELECT * FROM server_host") { serverHost() }

    /** Replaces the server hosts kept for [presetHost]. */
    fun updateServerHosts(presetHost: String, gslbKey: String?, hosts: List<ServerHostInfo>) = write {
        // A null gslbKey is stored as "" on every row.
        delete("server_host", "preset_host=?", arrayOf(presetHost))
        hosts.forEach {
            insert("server_host", null, ContentValues().apply {
                put("preset_host", presetHost)
                put("gslb_key", gslbKey.orEmpty())
                put("host", it.host)
                put("scheme", it.scheme)
                put("port", it.port)
                put("weight", it.weight)
                put("expired_at", it.expiredAt)
            })
        }
    }

    fun queryWhiteList(): List<DomainWhiteEntity> =
        query("SELECT host FROM white_list") { DomainWhiteEntity(string("host").orEmpty()) }

    /** Replaces the white list. */
    fun updateWhiteList(list: List<DomainWhiteEntity>) = write {
        // A null where clause deletes every row, so the list is replaced, not merged.
        delete("white_list", null, null)
        list.forEach { insert("white_list", null, ContentValues().apply { put("host", it.host) }) }
    }

    /**
     * Adds rows without removing any, so a host already listed gets a second row.
     */
    fun insertWhiteList(list: List<DomainWhiteEntity>) = write {
        list.forEach { insert("white_list", null, ContentValues().apply { put("host", it.host) }) }
    }

    private fun Cursor.serverHost() = ServerHostInfo(string("preset_host").orEmpty(), string("gslb_key").orEmpty()).also {
        it.host = string("host")
        // A row with no scheme reads back as "http".
        it.scheme = string("scheme") ?: "http"
        it.port = int("port")
        it.weight = int("weight")
        it.expiredAt = long("expired_at")
    }

    /**
     * getColumnIndexOrThrow throws when the column is not in the result; queryWhiteList selects
     * only host, so its mapper must read nothing else.
     */
    private fun Cursor.string(column: String): String? = getString(getColumnIndexOrThrow(column))

    private fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

    private fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

    /**
     * use closes the cursor even when a row mapper throws; rows come back in cursor order.
     */
    private fun <T> query(sql: String, vararg args: String, row: Cursor.() -> T): List<T> =
        readableDatabase.rawQuery(sql, args).use { cursor ->
            val rows = ArrayList<T>()
            while (cursor.moveToNext()) rows.add(cursor.row())
            rows
        }

    /**
     * The transaction is marked successful only if the block returns; if it throws, endTransaction
     * rolls every change back and the exception still reaches the caller.
     */
    private fun write(block: SQLiteDatabase.() -> Unit) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.block()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        fun create(context: Context): HttpDnsDao = HttpDnsDao(context)
    }
}
