/*
 * Unpacks an accepted plugin package from its temp file into the folder built for its id and
 * version with type 3, advancing the logger through steps 2, 3 and 4 and removing a partly written
 * folder on failure.
 */
package com.heytap.nearx.cloudconfig.source.task

import com.heytap.nearx.cloudconfig.a.FilePathBuilder
import com.heytap.nearx.cloudconfig.source.update.UpdateData
import com.heytap.nearx.cloudconfig.stat.ConfigLogger
import java.io.File
import java.util.zip.ZipInputStream

/** Unzips a plugin config (type 3) into its folder. */
class PluginInstaller(
    private val pathBuilder: FilePathBuilder,
    private val data: UpdateData,
    private val listener: ConfigLogger?
) {
    fun install(): String? {
        val info = data.configInfo ?: return null
        // Without config info or with a refused package, nothing is touched and null is returned.
        if (!data.isSuccess) return null
        listener?.onStep(2)
        val folder = File(pathBuilder.buildFilePath(info.configId, info.version, 3))
        val temp = File(data.tempFilePath!!)
        try {
            ZipInputStream(temp.inputStream()).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val target = File(folder, entry.name).canonicalFile
                    // Directory entries only create folders; a file entry makes its parent folders
                    // first, since a zip need not list them before its files.
                    if (entry.isDirectory) target.mkdirs() else target.apply { parentFile?.mkdirs() }.writeBytes(zip.readBytes())
                }
            }
            // The temp file is deleted only after a complete unpack; on failure it stays.
            temp.delete()
            listener?.onStep(3)
            // Step 4 with a path is what makes ConfigLogger notify the store and the controller.
            listener?.onStep(4, folder.absolutePath)
            return folder.absolutePath
        } catch (e: Exception) {
            folder.deleteRecursively()
            listener?.onError(e)
            return null
        }
    }
}
