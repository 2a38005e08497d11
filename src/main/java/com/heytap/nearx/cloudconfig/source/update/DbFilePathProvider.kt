/*
 * Unpacks a downloaded gzip config into the path DirConfig builds from the config's id and version
 * with type 2, and returns that file's absolute path. prepareConfigFile unzips first and then
 * checks the file. The check only tests that the file exists and can be read, reports steps 3 and
 * 4 to the optional ConfigLogger, and gives the caller no result. dbOpened is shared by the two
 * steps.
 */
package com.heytap.nearx.cloudconfig.source.update

import com.heytap.nearx.cloudconfig.a.FileSupplier
import com.heytap.nearx.cloudconfig.bean.GzipStreams
import com.heytap.nearx.cloudconfig.source.DirConfig
import com.heytap.nearx.cloudconfig.stat.ConfigLogger
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Unpacks a downloaded config file and supplies its path.
 */
class DbFilePathProvider(
    private val dirConfig: DirConfig,
    private val data: UpdateData,
    private val listener: ConfigLogger?
) : FileSupplier {

    private val configBean by lazy {
        data.configInfo ?: throw NullPointerException()
    }

    private val dbOpened = AtomicBoolean(false)

    private val callbackHolder by lazy {
        object : ResultHolder<UpdateData, String>(this@DbFilePathProvider) {}
    }

    val result: String get() = callbackHolder.result

    override fun run(): Any = prepareConfigFile()

    fun prepareConfigFile(): String {
        val tempFile = decompressDb(data)

        verifyDb(tempFile)

        // Returned whether or not the download or the unzip succeeded, so the file at this path
        // may not exist.
        return tempFile.absolutePath
    }

    private fun getDbFilePath(): String {
        val cfg = configBean
        // The type is fixed at 2, whatever the config's own type is.
        return dirConfig.buildFilePath(
            cfg.configId,
            cfg.version,
            2
        )
    }

    private fun verifyDb(file: File) {
        if (file.exists()) {
            listener?.onStep(3)
            try {
                file.setWritable(true)
                // Clears the flag set in decompressDb whenever the unpacked file exists, so the
                // next call unzips again.
                dbOpened.set(false)
                if (file.canRead()) {
                    listener?.onStep(4, getDbFilePath())
                }
            } catch (e: SQLException) {
                listener?.onError(e)
            }
        }
    }

    private fun decompressDb(updateData: UpdateData): File {
        // Built before the success check, so a failed download still yields this path.
        val file = File(getDbFilePath())

        if (updateData.isSuccess) {
            listener?.onStep(2)
            val compareAndSet = dbOpened.compareAndSet(false, true)
            // Taken when the flag is still set from an earlier call and the file exists: the file
            // is kept and the downloaded temp file is dropped.
            if (!compareAndSet && file.exists()) {
                val targetFile = File(updateData.tempFilePath)
                if (targetFile.exists()) {
                    targetFile.delete()
                }

                return file
            }

            try {
                val sink =
                    GzipStreams.buffer(GzipStreams.sink(file))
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
                    sink.close()
                    gzipSource.close()
                }
                // The compressed download is deleted only after a full write.
                File(updateData.tempFilePath).delete()
            } catch (e: Exception) {
                // A partly written file is removed, so it is neither verified nor taken as the
                // config's version.
                file.delete()
                listener?.onError(e)
            }
        }
        return file
    }
}
