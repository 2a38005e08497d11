package com.heytap.nearx.cloudconfig.source.task

import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.source.DirConfig
import com.heytap.nearx.cloudconfig.source.update.UpdateData
import java.io.InputStream
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Properties
import java.util.zip.ZipInputStream

/**
 * Reads a local config package. A package is a zip of `info` (properties configCode, type, version),
 * `data` (the config: gzip of a database or file, or a plugin zip) and `sign` (hex SHA256withECDSA of
 * info then data, by the key whose public half is [signatureKey]). Only a package whose signature
 * holds and which is newer than the config held is placed in a temp file.
 */
class ConfigUnzipper(
    private val dirConfig: DirConfig,
    private val input: InputStream,
    private val signatureKey: String,
    private val query: (String) -> ConfigTrace
) {
    fun process(): UpdateData {
        val result = unpack(dirConfig, input, signatureKey)
        val info = result.configInfo ?: return result
        return if (result.isSuccess && maxOf(query(info.configId).configVersion, dirConfig.configVersion(info.configId)) >= info.version) {
            dirConfig.deleteConfig(info.configId, info.configType, java.io.File(result.tempFilePath!!))
            UpdateData(info, false, null)
        } else result
    }

    companion object {
        /** Reads and checks a package: its config info, and on success the temp file holding its data. */
        fun unpack(dirConfig: DirConfig, input: InputStream, signatureKey: String): UpdateData {
            val entries = HashMap<String, ByteArray>()
            ZipInputStream(input).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    entries[entry.name] = zip.readBytes()
                }
            }
            val infoBytes = entries["info"] ?: return UpdateData(null, false, null)
            val data = entries["data"] ?: ByteArray(0)
            val props = Properties().apply { load(infoBytes.inputStream()) }
            val info = ConfigInfo(
                props.getProperty("configCode"), props.getProperty("type").toInt(), props.getProperty("version").toInt()
            )
            if (!verify(infoBytes + data, String(entries["sign"] ?: ByteArray(0)).trim(), signatureKey)) {
                return UpdateData(info, false, null)
            }
            val temp = dirConfig.tempFile().apply { writeBytes(data) }
            return UpdateData(info, true, temp.absolutePath)
        }

        private fun verify(signed: ByteArray, sign: String, key: String): Boolean = try {
            val publicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(hex(key)))
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(publicKey)
                update(signed)
                verify(hex(sign))
            }
        } catch (e: Exception) {
            false
        }

        private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}
