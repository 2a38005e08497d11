/*
 * Fetches one config item's package over HTTP and checks it with ConfigUnzipper.unpack, holding
 * the item's id in ConfigTaskTracker for the whole attempt and writing the outcome to the item's
 * ConfigLogger.
 */
package com.heytap.nearx.cloudconfig.source.task

import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.source.DirConfig
import com.heytap.nearx.cloudconfig.source.update.UpdateData
import com.heytap.nearx.cloudconfig.stat.ConfigLogger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.HttpRequest

/**
 * Downloads an item's package (up to [retryCount] tries) and checks it as [ConfigUnzipper] does; a
 * refused signature is not tried again.
 */
class DownloadTask(
    private val dirConfig: DirConfig,
    private val httpClient: HttpClient,
    private val logger: ConfigLogger,
    private val item: ConfigItem,
    private val signatureKey: String,
    private val retryCount: Int
) {
    fun execute(): UpdateData {
        val code = item.configCode
        // The id is added before any request; the finally below removes it on every exit, whether
        // a result is returned or an exception escapes.
        ConfigTaskTracker.instance().add(code)
        try {
            // This value is kept only if no attempt runs; each failed attempt replaces it, so the
            // last failure is the one logged.
            var error: Exception = IllegalStateException("config $code has no url")
            // There is at least one attempt even when retryCount is zero or negative; with 3 there
            // are up to three requests.
            repeat(maxOf(1, retryCount)) {
                try {
                    // Connect and read time out after 10 s each, and -1 leaves the write timeout
                    // at the client's default.
                    val response = httpClient.execute(HttpRequest.Builder().url(item.url).setTimeout(10000, 10000, -1).build())
                    val body = response.body()
                    if (!response.isSuccessful() || body == null) throw IllegalStateException("download of $code: HTTP ${response.code()}")
                    val result = ConfigUnzipper.unpack(dirConfig, body.inputStream(), signatureKey)
                    // A package that was read but fails its signature is returned at once, so only
                    // thrown network or HTTP errors lead to another try.
                    if (result.isSuccess) logger.onStep(1) else {
                        // The code is set before the exception because setException logs whatever
                        // code is current at that moment.
                        logger.setErrorCode(ConfigLogger.ERROR_SIGNATURE)
                        logger.setException(SecurityException("package of $code fails its signature check"))
                    }
                    // repeat is inline, so this returns from execute itself, not just from the
                    // lambda.
                    return result
                } catch (e: Exception) {
                    error = e
                }
            }
            // Reached only after every attempt has thrown.
            logger.setErrorCode(ConfigLogger.ERROR_DOWNLOAD)
            logger.setException(error)
            return UpdateData(null, false, null)
        } finally {
            ConfigTaskTracker.instance().remove(code)
        }
    }
}
