/*
 * Sends a cloud-config update check for a list of items and returns the decoded server response,
 * or a response holding only an error code. checkUpdate turns the MatchConditions for a config
 * code into a SystemCondition and a request, and requestUpdate encodes that request into the URL
 * built by buildUrl and executes it. On success the interval header goes to the update scheduler
 * before the gzipped body is decoded. IOException and TimeoutException are logged and turned into
 * an error response instead of being thrown.
 */
package com.heytap.nearx.cloudconfig.source

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.GzipStreams
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.SystemCondition
import com.heytap.nearx.cloudconfig.params.MatchConditions
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse
import java.io.IOException
import java.util.Base64
import java.util.concurrent.TimeoutException

class UpdateChecker(
        private val client: HttpClient,
        private val cloudConfigCtrl: CloudConfigCtrl,
        private val productId: String,
        private val matchConditions: MatchConditions
) {
    private val logger: Logger = cloudConfigCtrl.logger
    /**
     * Key under which storePartingMinutes saves the server interval, so each productId keeps its
     * own value in the scheduler.
     */
    private val intervalKey = "$productId-intervalParameter"
    fun checkUpdate(checkUpdateUrl: String, items: List<CheckUpdateConfigItem>, cloudConfigCode: Int): CheckUpdateConfigResponse {
        val conditions = matchConditions.forConfigCode(cloudConfigCode)
        // conditions is used without a null check, so let always builds a SystemCondition and
        // condition is never null despite its declared type.
        val condition : SystemCondition? = conditions.let {
            SystemCondition(
                    package_name = it.packageName(),
                    version_code = it.appVersion(),
                    build_number = it.hostVersion(),
                    channel_id = it.channelId(),
                    platform_brand = it.brand(),
                    platform_os_version = it.romVersion(),
                    platform_android_version = it.androidVersion(),
                    model = it.model(),
                    region_code = it.region(),
                    adg_model = it.sdkVersion(),
                    preview = it.buildType())
        }

        val request = CheckUpdateConfigRequest(items, productId, condition, conditions.customParams())
        return requestUpdate(checkUpdateUrl, request)
    }

    private fun requestUpdate(url: String, request: CheckUpdateConfigRequest): CheckUpdateConfigResponse {
        // Declared outside the try so the final fallback can still report the status code when a
        // response arrived before an exception.
        var httResponse: HttpResponse? = null

        // The request is protobuf-encoded, gzipped and sent as URL-safe Base64 in the query string
        val result = Base64.getUrlEncoder().encodeToString(GzipStreams.gzip(CheckUpdateConfigRequest.ADAPTER.encode(request)))
        val fullUrl = buildUrl(url, result)

        val httpRequest = HttpRequest.Builder()
                .url(fullUrl)
                .addHeader("cloud_conf_product_id", request.productId ?: "")
                .setTimeout(10000, 10000, -1)
                .build()

        try {
            httResponse = client.execute(httpRequest)

            // Success needs both a successful status and a non-null body, which lets the body be
            // unwrapped with !! below; a successful response with no body takes the error branch.
            return if (httResponse.isSuccessful() && httResponse.body() != null) {
                // The interval is saved before decoding, so it is kept even if decoding the body
                // then throws.
                storePartingMinutes(httResponse)
                CheckUpdateConfigResponse.ADAPTER.decode(GzipStreams.ungzip(httResponse.body()!!)).apply {
                    logInfo("url: ${httpRequest.url} \n request: $request \n response: $this")
                }
            } else {
                logError("url: ${httpRequest.url} , request: $request \n error response: " +
                        "code[${httResponse.code()}], reason: ${httResponse.message()}, \n header[${httResponse.headers()}]," +
                        "\n body:[${httResponse.body()?.toString(charset = Charsets.UTF_8)}] "
                )
                // The error response carries the HTTP status code, for example a 404 reply gives
                // error_code 404.
                CheckUpdateConfigResponse(error_code = httResponse.code())
            }
        } catch (e: IOException) {
            logError("url: ${httpRequest.url} , request: $request \n error :$e ")
        } catch (e: TimeoutException) {
            logError("url: ${httpRequest.url} , request: $request \n error :$e  ")
        }
        // Reached only after a caught exception: if execute threw, httResponse is null and
        // error_code is -1, while a failure during decoding keeps the received status code.
        return CheckUpdateConfigResponse(error_code = httResponse?.code() ?: -1)
    }

    private fun buildUrl(url: String, encode: String?): String {
        val fullUrl: String

        // For example "/check" becomes "/check?body=..." and "/check?a=1" becomes
        // "/check?a=1&body=...".
        val connectSymbol = if (url.contains("?")) "&" else "?"
        fullUrl = "$url${connectSymbol}body=$encode&cloudConfigVersion=2.4.2.1"
        return fullUrl
    }

    // The server reports the request interval in a response header; it is kept per product
    private fun storePartingMinutes(response: HttpResponse) {
        // If the header is absent, toString on the null lookup gives the text "null", and that
        // text is saved as the interval.
        val partingMinutes = response.headers()["parting-product-minutes"].toString()
        logger.info("partingProductMinutes", "partingProductMinutes is $partingMinutes")
        cloudConfigCtrl.updateScheduler.saveIntervalParams(intervalKey, partingMinutes)
    }

    /**
     * Both log helpers use the tag "Request" unless another tag is passed.
     */
    private fun logInfo(msg: Any, tag: String = "Request") {
        logger.info(tag, msg.toString())
    }

    private fun logError(msg: Any, tag: String = "Request") {
        logger.error(tag, msg.toString())
    }

    companion object
}
