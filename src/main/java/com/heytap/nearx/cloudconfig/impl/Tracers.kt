package com.heytap.nearx.cloudconfig.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.a.ConfigTracer
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the data of one config, read again from its file at each traced version, and hands it to
 * every observer (at once when the config is already held).
 */
abstract class DataTracer(configTrace: ConfigTrace) : ConfigTracer<Any> {
    private val observers = CopyOnWriteArrayList<(Any) -> Unit>()

    @Volatile
    private var data: Any? = null

    init {
        if (configTrace.configVersion > 0) {
            data = read(configTrace.configPath)
        }
    }

    /** Reads the config file (or folder) at [path]. */
    protected abstract fun read(path: String): Any

    override fun trace(tag: String, level: Int, message: String) {
        val value = read(message)
        data = value
        observers.forEach { it(value) }
    }

    fun observe(observer: (Any) -> Unit) {
        observers.add(observer)
        data?.let(observer)
    }
}

/** A database config (type 1): the rows of its first table, each a list of column values. */
class FileTracer(private val context: Context, configTrace: ConfigTrace) : DataTracer(configTrace) {
    override fun read(path: String): Any {
        val db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
        try {
            val table = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE ? AND name NOT LIKE ? ORDER BY rowid",
                arrayOf("sqlite_%", "android_%")
            ).use { if (it.moveToFirst()) it.getString(0) else return emptyList<List<String?>>() }
            return db.rawQuery("SELECT * FROM \"$table\"", null).use { c ->
                val rows = ArrayList<List<String?>>()
                while (c.moveToNext()) rows.add((0 until c.columnCount).map { c.getString(it) })
                rows
            }
        } finally {
            db.close()
        }
    }
}

/** A file config (type 2): its text. */
class MemoryTracer(configTrace: ConfigTrace) : DataTracer(configTrace) {
    override fun read(path: String): Any = File(path).readText()
}

/** A plugin config (type 3): the folder it was installed to. */
class NetworkTracer(configTrace: ConfigTrace) : DataTracer(configTrace) {
    override fun read(path: String): Any = File(path)
}
