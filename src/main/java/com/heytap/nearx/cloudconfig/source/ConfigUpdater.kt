/*
 * Runs a check-update round for a product's config codes on a background executor: it asks the
 * server which codes changed, then downloads, deletes or reports each returned item. updateConfigs
 * pairs each code with its local version and passes the list to doCheckUpdate. doCheckUpdate keeps
 * one request in flight per code, sends the request, checks the response and hands the items to
 * handleConfigItems. Each download goes through downloadConfigItem, which records failing network
 * types in failedNetworkTypes; doCheckUpdate reads that list afterwards to choose the stored state
 * and whether to stamp the retry policy's last request time. Outcomes other than success go to
 * stateListener with negative codes.
 */
package com.heytap.nearx.cloudconfig.source

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.net.HttpClient
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.a.ConfigProvider
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.util.NetworkUtils
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.executor.TaskExecutor
import com.heytap.nearx.cloudconfig.source.update.DbFileChecker
import com.heytap.nearx.cloudconfig.source.update.DbFilePathProvider
import com.heytap.nearx.cloudconfig.source.task.DownloadTask
import com.heytap.nearx.cloudconfig.source.task.PluginInstaller
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shares one DirConfig, retry policy and listener across all rounds, so state written by one round
 * is what the next round's local versions and retry timing are based on.
 */
class ConfigUpdater(
    private val dirConfig: DirConfig,
    private val controller: CloudConfigCtrl,
    private val stateListener: ConfigStateListener,
    private val httpClient: HttpClient,
    private val areaHost: ConfigProvider,
    private val iRetryPolicy: RetryPolicy,
    private val checkUpdateRequest: UpdateChecker,
    private val signatureKey: String,
    private val iLogic: ConfigListener
) {
    private val logger: Logger = controller.getLogger()
    /**
     * Codes whose download has started; guarded by lock and cleared one at a time through
     * removePendingConfig.
     */
    private val pendingConfigIds = CopyOnWriteArrayList<String>()
    /**
     * Zero-length array used only as the monitor for pendingConfigIds.
     */
    private val lock = ByteArray(0)

    /**
     * Codes with a check request in flight. They are filtered and added in one synchronized block,
     * so two concurrent rounds cannot both claim the same code.
     */
    private val requestingCodes = CopyOnWriteArraySet<String?>()

    /**
     * Per-round record of failed downloads: 1 for wifi-only items that failed or were skipped off
     * wifi, 0 for failures while the network type is UNKNOWN.
     */
    private val failedNetworkTypes = CopyOnWriteArrayList<Int>()

    /**
     * Always returns true at once; the real work runs on TaskExecutor. Without a host URL no
     * request is sent and every code is reported as a check error.
     */
    fun updateConfigs(context: Context, productId: String, keyList: List<String>): Boolean {
        TaskExecutor.execute(Runnable {
            // For keys ["a", "", "b"] this yields two items, each carrying that code's current
            // local version from dirConfig.
            val checkUpdateList = keyList.filter { it.isNotEmpty() }
            .map { CheckUpdateConfigItem(it, getConfigVersion(it)) }
            if (areaHost.getUrl().isNullOrEmpty().not()) {
                doCheckUpdate(context, checkUpdateList, productId)
            } else {
                stateListener.logMessage(NetworkUtils.getNetworkType(context))
                reportCheckError(checkUpdateList)
            }
            // Clears the controller's delayed-task flag once the round ends, on both the request
            // and the no-URL branch.
            controller.delayTaskRunning.set(false)
        })
        return true
    }

    private fun doCheckUpdate(context: Context, dispatchList: List<CheckUpdateConfigItem>, productId: String) {
        try {
            val requestList = synchronized(requestingCodes) {
                dispatchList.filter {
                    !requestingCodes.contains(it.configCode)
                }.apply {
                    if (this.isEmpty()) {
                        // This non-local return leaves doCheckUpdate when every code is already
                        // being requested, before any request is sent or state is written.
                        return
                    }
                    val list1 = this.map {
                        val configCode = it.configCode
                        stateListener.logTag(configCode.toString())
                        configCode
                    }
                    // Codes stay marked as requesting until checkUpdate returns or throws.
                    requestingCodes.addAll(list1)
                }
            }
            log("will checking $requestList", "Request")

            // A host URL that already holds "/v2/checkUpdate" is used as is; otherwise base "H"
            // with product "p1" becomes "H/v2/p1/checkUpdate".
            val param = areaHost.getUrl().let {
                if (it.contains("/v2/checkUpdate")) {
                    it
                } else {
                    it + "/v2/" + productId + "/checkUpdate"
                }
            }
            // The codes are released even when the request throws.
            val cResp = try {
                checkUpdateRequest.checkUpdate(param, requestList, dirConfig.productVersion())
            } finally {
                synchronized(requestingCodes) {
                    requestingCodes.removeAll(requestList.map { it.configCode })
                }
            }

            // A false result means a requested code is missing from a non-empty item list; -11 has
            // already been reported, and nothing is stored.
            if (!verifyResponse(requestList, cResp)) {
                return
            }
            // Any code other than 200 stamps the last request time and reports -101 for every
            // requested code.
            if (cResp.error_code != 200) {
                log(
                    "request failed, errorCode is ${cResp.error_code}. please check network , request params or server response",
                    "Request"
                )
                reportCheckError(requestList)
                return
            }

            // With no items, -101 is still reported for each code, but a positive max version is
            // stored so the directory keeps the server's baseline.
            val data = cResp.item_list
            if (data == null || data.isEmpty()) {
                log("config update list is empty, need not to pull new configs", "Request")
                reportCheckError(requestList)
                cResp.product_max_version.let {
                    if (it != null && it > 0) {
                        dirConfig.setMaxVersion(it)
                    }
                }
                return
            }
            val maxVersion = cResp.product_max_version
            // Without a positive max version nothing is downloaded or stored; only items whose
            // version is zero or negative are reported as invalid (-2).
            if (maxVersion == null || maxVersion <= 0) {
                log("unavailable checkUpdate Request, maxVersion is 0", "Request")
                data.filter {
                    it.getVersion()!! <= 0
                }.forEach {
                    reportInvalidConfig(it.getConfigCode()!!, it.getType())
                }
                return
            }
            // Cleared here so the state chosen below reflects only this round's downloads.
            failedNetworkTypes.clear()
            // Full success stores the max version, sets state -1 and resets the retry policy.
            if (handleConfigItems(context, data, productId)) {
                dirConfig.setMaxVersion(maxVersion)
                dirConfig.setState(-1)
                iRetryPolicy.reset()
            } else {
                // State 1 means a wifi-only download of this check failed. Otherwise the state
                // is 0.
                if (failedNetworkTypes.contains(1)) {
                    dirConfig.setState(1)
                } else {
                    dirConfig.setState(0)
                }
                // The last request time is stamped unless the state is 1 and dirConfig reports
                // valid, so a wifi-only failure in a valid directory leaves the timing untouched.
                if (dirConfig.getState() != 1 || dirConfig.isValid().not()) {
                    iRetryPolicy.setLastRequestTime(System.currentTimeMillis().toString())
                }
            }
            // Persists the max version and state set above; the early returns skip it, so they
            // write nothing except the max version in the empty-list case.
            dirConfig.commit()
        } catch (e: Exception) {
            // Any Exception from the request or handling ends the round here and is forwarded,
            // with an empty message when the exception has none.
            log("checkUpdateRequest failed, reason is $e", "Request")
            iLogic.reportError(e.message ?: "", e)
        }
    }

    /**
     * Compares each server version with the local one and acts on it. Returns false only when a
     * download in the loop failed; the other branches report but do not change the result.
     * Example: local 3 and server 5 downloads; server 3 reports -5; server 2 reports -8 for type 3
     * and -5 otherwise. The product's last check time is saved only on success.
     */
    private fun handleConfigItems(context: Context, data: List<ConfigItem>, productId: String): Boolean {
        var success = true
        for (item in data) {
            // A null version counts as 0 and falls into the stopped-config branch.
            val version = item.getVersion() ?: 0
            val code = item.getConfigCode()!!
            val configVersion = getConfigVersion(code)
            // Versions below -2 match no branch and are skipped without any report.
            when {
                version > 0 -> {
                    when {
                        // server == client
                        configVersion == version -> {
                            reportConfigExists(item)
                        }
                        // server < client
                        configVersion > version -> {
                            if (item.getType() == null || item.getType() != 3) {
                                reportConfigExists(item)
                                continue
                            }
                            reportConfigDeleted(item, configVersion)
                        }
                        // server > client
                        else -> {
                            log("start download ConfigItem: $item", "Down[${item.getConfigCode()}]")
                            stateListener.logAt(item.getType()!!, item.getConfigCode()!!, version)
                            synchronized(lock) {
                                pendingConfigIds.add(item.getConfigCode()!!)
                            }
                            // The non-short-circuit `and` makes every later download still run
                            // after one fails.
                            success = success and downloadConfigItem(context, item)
                        }
                    }
                }
                // Server version -1 means delete. Types other than 3 remove the local file for the
                // current local version if it exists, and otherwise report -8 with version -1.
                // Type 3 is only reported as deleted, with the local version.
                version == -1 -> {
                    // delete
                    when {
                        item.getType() == null || item.getType() != 3 -> {
                            val configCode = item.getConfigCode()!!
                            val currentVersion = getConfigVersion(configCode)
                            val file = File(dirConfig.buildFilePath(configCode, currentVersion, item.getType() ?: 0))
                            if (file.exists()) {
                                dirConfig.deleteConfig(configCode, item.getType() ?: 0, file)
                                log("start delete local ConfigItem: $file", "Clean")
                                stateListener.logWithMessage(item.getType() ?: 0,
                                    item.getConfigCode()!!, version, file.path)
                            } else {
                                log("unavailable module was found $configCode", "Clean")
                                reportConfigDeleted(item, version)
                            }
                        }
                        else -> {
                            reportConfigDeleted(item, configVersion)
                        }
                    }
                }
                // unavailable configId
                version == -2 -> {
                    // Server version -2 marks the code as unknown and is reported with -2.
                    reportInvalidConfig(item.getConfigCode()!!, item.getType())
                }
                // 后台停用配置
                version == 0 -> {
                    val errorCode = item.getConfigCode()!!
                    val message = "后台已停用配置，配置项code [$errorCode]，请检查对应配置项是否正确！！"
                    logger.debug("DataSource", message)
                    // Reported with -3, using the config code as both the key and the text of the
                    // message.
                    stateListener.logWithThrowable(
                        item.getType() ?: 0,
                        item.getConfigCode()!!,
                        -3,
                        IllegalArgumentException(message)
                    )
                }
            }
        }
        if (success) {
            val current = System.currentTimeMillis()
            controller.updateScheduler.saveLastCheckTime("$productId-lastCheckUpdateTime", current)
        }
        return success
    }

    private fun getConfigVersion(code: String): Int {
        return dirConfig.configVersion(code)
    }

    /**
     * Returns true only if the download ran and configInfo reports success at the end. Items
     * limited to wifi are refused off wifi before any task is built, with error -12. After a
     * successful fetch the file is handed on by type: 2 to DbFilePathProvider, 1 to DbFileChecker,
     * 3 to PluginInstaller. Their values are not read here; success is judged from configInfo in
     * the finally block.
     */
    private fun downloadConfigItem(context: Context, item: ConfigItem): Boolean {
        val networkType = NetworkUtils.getNetworkType(context)
        var result = true
        val configInfo = iLogic.createTask(item)
        val tag = "Down[${item.getConfigCode()}]"

        log(
            "检查网络状态: 当前为「${when (item.getNetworkLimit()) {
                1 -> "仅Wifi下载"
                else -> "有网络均可下载"
            }}」", tag
        )

        // The network type is a string, and only exactly "WIFI" passes a wifi-only item.
        if (item.getNetworkLimit() == 1 && networkType != "WIFI") {
            failedNetworkTypes.add(1)
            configInfo.setErrorCode(-12)
            stateListener.logWithThrowable(item.getType()!!, item.getConfigCode()!!, configInfo.getErrorCode(), IllegalStateException(
                    "当前设备网络类型 [" + networkType + "] " + "与下载配置项：" + item.getConfigCode() + " 设置网络类型 [" + "WIFI" +
                    "] 不匹配 ,请检查当前设置网络..."))
            result = false
            // This early return skips the finally block below, so no report event is sent for a
            // download refused this way.
            return result
        }
        try {
            // The policy's retry count is converted to Int and given to the task.
            val task = DownloadTask(dirConfig, httpClient, configInfo, item, signatureKey, iRetryPolicy.getRetryCount().toInt())
            val executeResult = task.execute()
            val info = executeResult.getConfigInfo()
            if (executeResult.isSuccess()) {
                log("配置项 [${info?.configId}]下载校验成功，文件目录为: ${executeResult.tempFilePath}", tag)
                when (item.getType()) {
                    2 -> {
                        log(
                            "解压配置项[${executeResult.getConfigInfo()?.configId}] " + "并存放至文件目录", tag
                        )
                        val dbFilePathProvider = DbFilePathProvider(dirConfig, executeResult, configInfo)
                        dbFilePathProvider.result
                    }
                    1 -> {
                        log(
                            "解压配置项[${executeResult.getConfigInfo()?.configId}] " + "并存放至 数据库", tag
                        )
                        val dbFileChecker = DbFileChecker(dirConfig, executeResult, configInfo)
                        dbFileChecker.pairResult
                    }
                    3 -> {
                        log("解压配置项[${executeResult.getConfigInfo()?.configId}] " + "存放至插件包目录", tag)
                        PluginInstaller(dirConfig, executeResult, configInfo).install()
                    }
                    else -> {
                        log(
                            "未知的配置项" + "${executeResult.getConfigInfo()?.configId}"
                                    + "]，解压失败", tag
                        )
                    }
                }
            } else {
                log(
                    "配置项 [${info?.configId}] 下载失败...", tag
                )
            }
        } catch (ex: Throwable) {
            // Catches Throwable, not just Exception, and forces a false result whatever configInfo
            // reports.
            configInfo.setException(ex)
            result = false
        } finally {
            // Runs after success, failure or a throw. A failure is reported with configInfo's own
            // error code and message.
            if (!configInfo.isSuccess()) {
                result = false
                stateListener.logWithThrowable(item.getType()!!, item.getConfigCode()!!,
                    configInfo.getErrorCode(), IllegalStateException(
                        "下载失败异常配置项：" + item.getConfigCode()
                                + ", 错误信息 ：message-> " + configInfo.getErrorMessage()
                    )
                )
                // Read again because the network may have changed while the download ran.
                val networkType = NetworkUtils.getNetworkType(context)
                log(
                    "cloudConfig:[" + item.getConfigCode()!! + "]...." + " 下载失败了,当前网络状态：" + networkType, tag
                )
                if (networkType == "UNKNOWN") {
                    failedNetworkTypes.add(0)
                }
                if (networkType == "WIFI" && item.getNetworkLimit() == 1) {
                    failedNetworkTypes.add(1)
                }
            }
            // The report event is sent whether or not the download succeeded, provided configInfo
            // supplies params.
            val userInfo = configInfo.getReportParams(context)
            if (userInfo != null) {
                iLogic.reportEvent(context, "10010", "10011", userInfo)
            }
        }
        return result
    }

    /**
     * Reports an unknown product id or config code with code -2, using type 0 when the type is
     * null.
     */
    private fun reportInvalidConfig(configId: String, configType: Int?) {
        val message = "非法的产品id 或 配置项code [${configId}]" +
                "，请检查配置后台对应配置项是否正确！！"
        logger.debug("DataSource", message)
        stateListener.logWithThrowable(
            configType ?: 0,
            configId,
            -2,
            IllegalArgumentException(message)
        )
    }

    /**
     * Stamps the last request time once, then reports -101 with type 0 for each item; an empty
     * list only stamps the time.
     */
    private fun reportCheckError(checkUpdateConfigItems: List<CheckUpdateConfigItem>) {
        iRetryPolicy.setLastRequestTime(System.currentTimeMillis().toString())
        checkUpdateConfigItems.forEach {
            stateListener.logWithThrowable(
                0,
                it.configCode!!,
                -101,
                IllegalStateException("配置项 ：${it.configCode} 请求检查更新出错.....")
            )
        }
    }

    /**
     * Reports -5 when the local copy already matches or is newer than the server's.
     */
    private fun reportConfigExists(item: ConfigItem) {
        stateListener.logWithThrowable(
            item.getType()!!,
            item.getConfigCode()!!,
            -5,
            IllegalArgumentException("配置项已存在。")
        )
    }

    /**
     * Reports -8; the version passed in is the one shown in the message, either the local version
     * or -1.
     */
    private fun reportConfigDeleted(item: ConfigItem, currentVersion: Int) {
        val message = "后台已删除停用配置，配置项code [${item.getConfigCode()!!}]，配置项Version" +
                " [$currentVersion]，请检查对应配置项" +
                "是否正确！！"
        stateListener.logWithThrowable(
            item.getType() ?: 0,
            item.getConfigCode()!!,
            -8,
            IllegalArgumentException(message)
        )
    }

    /**
     * Public counterpart to the add in handleConfigItems; an id that is not pending is left alone.
     */
    fun removePendingConfig(configId: String, version: Int, type: Int) {
        synchronized(lock) {
            if (pendingConfigIds.contains(configId)) {
                pendingConfigIds.remove(configId)
            }
        }
    }


    private fun log(content: Any, tag: String) {
        logger.info(tag, content.toString())
    }

    /**
     * A null or empty item list always passes. Otherwise every requested code must appear in the
     * response, and extra response codes are allowed. Example: request [a, b] with response [a]
     * reports -11 for b and returns false at the first missing code.
     */
    private fun verifyResponse(requestList: List<CheckUpdateConfigItem>, cResp: CheckUpdateConfigResponse) : Boolean {
        val responseList = CopyOnWriteArrayList<String>()
        cResp.item_list.let { data ->
            if (data != null && data.isNotEmpty()) {
                data.forEach {
                    responseList.add(it.getConfigCode()!!)
                }

                for (item in requestList) {
                    if (!responseList.contains(item.configCode)) {
                        stateListener.logWithThrowable(
                            0,
                            item.configCode!!,
                            -11,
                            IllegalStateException("response config_code:$responseList no match request config_code:${item.configCode}," +
                                    " response data:${cResp.item_list}")
                        )
                        return false
                    }
                }
            }
        }
        return true
    }
}
