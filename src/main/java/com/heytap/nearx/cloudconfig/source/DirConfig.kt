package com.heytap.nearx.cloudconfig.source

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.Environment
import com.heytap.nearx.cloudconfig.a.FilePathBuilder
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import java.io.File

/**
 * One product's config folder and stored state. Each config is held as the file (or plugin folder)
 * `<code>_<version>_<type>`, so a config's local version is the version of its file; the product
 * version and the last check state are kept in preferences and written by [commit].
 */
class DirConfig(
    context: Context,
    env: Environment,
    productId: String,
    appKey: String,
    conditions: String,
    private val logger: Logger,
    enableNetworkListener: Boolean,
    secretKey: String
) : FilePathBuilder {
    private val dir = File(context.filesDir, "CloudConfig/${productId}_${env.name}").apply { mkdirs() }
    private val prefs = context.getSharedPreferences("CloudConfig_${productId}_${env.name}", Context.MODE_PRIVATE)

    @Volatile
    private var maxVersion = prefs.getInt("productVersion", 0)

    @Volatile
    private var state = prefs.getInt("state", -1)

    fun productVersion() = maxVersion

    fun setMaxVersion(version: Int) {
        maxVersion = version
    }

    /** Last check: -1 done, 0 failed, 1 failed for want of wifi. */
    fun getState() = state

    fun setState(state: Int) {
        this.state = state
    }

    fun isValid() = dir.isDirectory

    fun commit() {
        prefs.edit().putInt("productVersion", maxVersion).putInt("state", state).commit()
    }

    override fun buildFilePath(name: String, version: Int, tag: Int, host: String): String =
        File(dir, "$host${name}_${version}_$tag").absolutePath

    /** Every config held, at its newest version. */
    fun allConfigs(): List<ConfigInfo> = (dir.listFiles() ?: emptyArray()).mapNotNull { parse(it.name) }
        .groupBy { it.configId }.values.map { infos -> infos.maxByOrNull { it.version }!! }

    fun configVersion(configId: String) = allConfigs().firstOrNull { it.configId == configId }?.version ?: 0

    fun deleteConfig(configCode: String, type: Int, file: File) {
        val deleted = file.deleteRecursively()
        logger.debug("DirConfig", "delete config $configCode (type $type) at $file: $deleted")
    }

    /** Removes the files of [configId] older than [version]. */
    fun deleteOlder(configId: String, version: Int) {
        dir.listFiles()?.forEach { file ->
            parse(file.name)?.takeIf { it.configId == configId && it.version < version }?.let { file.deleteRecursively() }
        }
    }

    /** A temp file for a download or an unpacked package. */
    fun tempFile(): File = File.createTempFile("config", ".tmp", File(dir, "tmp").apply { mkdirs() })

    private fun parse(name: String): ConfigInfo? {
        val parts = name.split('_')
        if (parts.size < 3) return null
        val version = parts[parts.size - 2].toIntOrNull() ?: return null
        val type = parts.last().toIntOrNull() ?: return null
        return ConfigInfo(parts.dropLast(2).joinToString("_"), type, version)
    }
}
