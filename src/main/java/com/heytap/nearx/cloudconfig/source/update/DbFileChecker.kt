/*
 * Turns a downloaded, gzip-compressed database config into a file at the path DirConfig builds
 * from the config's id, version and type, then confirms that SQLite can open it read-only.
 * prepareDbFile runs the two steps in order and returns whether the database opened, plus the
 * path; run() hands the same work to FileSupplier callers. decompressDb and verifyDb share the
 * dbOpened flag, and the steps report progress (2, 3, 4) and caught errors to the optional
 * ConfigLogger.
 */
package com.heytap.nearx.cloudconfig.source.update

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.a.FileSupplier
import com.heytap.nearx.cloudconfig.bean.GzipStreams
import com.heytap.nearx.cloudconfig.source.DirConfig
import com.heytap.nearx.cloudconfig.stat.ConfigLogger
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Unpacks a downloaded database config file and checks that it can be opened.
 */
class DbFileChecker(
    private val dirConfig: DirConfig,
    private val data: UpdateData,
    private val listener: ConfigLogger?
) : FileSupplier {

    private val configBean by lazy {
        // Read first when the target path is built; a missing configInfo throws there.
        data.configInfo ?: throw NullPointerException()
    }

    private val dbOpened = AtomicBoolean(false)

    private val callbackHolder by lazy {
        object : ResultHolder<UpdateData, Pair<Boolean, String>>(this@DbFileChecker) {}
    }

    val pairResult: Pair<Boolean, String> get() = callbackHolder.result

    override fun run(): Any = prepareDbFile()

    fun prepareDbFile(): Pair<Boolean, String> {
        val tempFile = decompressDb(data)

        var dbReady = false
        tempFile?.let {
            dbReady = verifyDb(it)
        }
        // The path comes back even when the file is missing or failed to open; only the Boolean
        // says whether it is usable.
        return Pair(dbReady, dbFilePath)
    }

    private val dbFilePath: String
        get() {
            val cfg = configBean
            return dirConfig.buildFilePath(
                cfg.configId,
                cfg.version,
                cfg.configType
            )
        }

    private fun verifyDb(file: File): Boolean {
        if (file.exists()) {
            listener?.onStep(3)
            var dbReady = false
            try {
                file.setWritable(true)
                // A file that is not a valid database makes this throw an SQLException, which is
                // reported and leaves the result false.
                val database = SQLiteDatabase.openDatabase(
                    file.absolutePath, null,
                    SQLiteDatabase.OPEN_READONLY
                )
                // Clears the flag set in decompressDb only when opening did not throw. If the flag
                // stays set and the file exists, the next decompressDb call reuses that file
                // rather than unzipping again.
                dbOpened.set(false)
                if (database.isOpen) {
                    database.close()
                    dbReady = true
                    listener?.onStep(4, dbFilePath)
                }
            } catch (e: SQLException) {
                listener?.onError(e)
            }
            return dbReady
        }

        return false
    }

    /**
     * Unzips the downloaded temp file into the config path; a repeated call reuses the existing file.
     */
    private fun decompressDb(updateData: UpdateData): File? {
        // A failed download touches no files and returns null.
        if (updateData.isSuccess) {
            listener?.onStep(2)
            val compareAndSet = dbOpened.compareAndSet(false, true)
            val file = File(dbFilePath)
            if (!compareAndSet && file.exists()) {
                val targetFile = File(updateData.tempFilePath)
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                return file
            }
            val parentFile = file.parentFile

            parentFile?.let { if (!parentFile.exists()) parentFile.mkdirs() }
            try {
                val sink =
                    GzipStreams.buffer(GzipStreams.sink(file))
                // A null temp path throws inside the try, so it ends in the catch below like any
                // failed write.
                val gzipSource = GzipStreams.gzip(
                    GzipStreams.source(
                        File(
                            updateData.tempFilePath ?: throw NullPointerException()
                        )
                    )
                )
                try {
                    sink.writeAll(gzipSource)
                    sink.flush()
                } finally {
                    // Both streams are closed even when writing fails.
                    sink.close()
                    gzipSource.close()
                }
                // The compressed download is deleted only after a full write.
                File(updateData.tempFilePath).delete()
                return file
            } catch (e: Exception) {
                // A partly written file is removed, so it is neither verified nor taken as the
                // config's version.
                file.delete()
                listener?.onError(e)
            }
        }
        return null
    }
}
