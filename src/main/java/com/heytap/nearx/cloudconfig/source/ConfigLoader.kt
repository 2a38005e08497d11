/*
 * Loads and refreshes the configs of one product. loadConfigs stores the default config ids,
 * unpacks each bundled content source into the directories of dirConfig, then reads every config
 * back from dirConfig and hands the list to the caller. checkUpdate and onConfigItemLoaded go
 * through a lazily built ConfigUpdater, which exists only when the controller has a ConfigProvider
 * service. The class also serves as the listener for its own Store, and forwards events, errors
 * and task logging to the controller.
 */
package com.heytap.nearx.cloudconfig.source

import android.content.Context
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.a.ConfigProvider
import com.heytap.nearx.cloudconfig.a.ConfigSource
import com.heytap.nearx.cloudconfig.a.ContentSource
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigItem
import com.heytap.nearx.cloudconfig.params.MatchConditions
import com.heytap.nearx.cloudconfig.util.CloudLog
import com.heytap.nearx.cloudconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.cloudconfig.retry.RetryPolicy
import com.heytap.nearx.cloudconfig.source.task.PluginInstaller
import com.heytap.nearx.cloudconfig.source.task.ConfigTaskTracker
import com.heytap.nearx.cloudconfig.source.task.ConfigUnzipper
import com.heytap.nearx.cloudconfig.source.update.DbFileChecker
import com.heytap.nearx.cloudconfig.source.update.DbFilePathProvider
import com.heytap.nearx.cloudconfig.stat.ConfigLogger
import com.heytap.nearx.cloudconfig.trace.Store
import com.heytap.nearx.net.HttpClient
import java.util.concurrent.CopyOnWriteArrayList

internal class ConfigLoader private constructor(
    private val controller: CloudConfigCtrl,
    private val productId: String,
    private val productType: Int,
    private val dirConfig: DirConfig,
    private val matchConditions: MatchConditions
) : ConfigSource<ConfigInfo>, ConfigListener {

    private var cacheVersion = dirConfig.productVersion()

    /**
     * The body runs on the first read of value, after construction, so reading store here is fine
     * even though store is declared below. HttpClient and RetryPolicy fall back to defaults. With
     * no ConfigProvider the value is null, so checkUpdate returns false and onConfigItemLoaded
     * does nothing.
     */
    private val lazyTask = lazy {
        val httpClient = controller.getService(HttpClient::class.java) ?: HttpClient.defaultClient()
        val configProvider = controller.getService(ConfigProvider::class.java)
        val privilegeProvider = controller.getService(RetryPolicy::class.java)
            ?: DefaultRetryPolicy()
        if (configProvider != null) {
            ConfigUpdater(
                dirConfig, controller, store, httpClient, configProvider, privilegeProvider,
                UpdateChecker(httpClient, controller, productId, matchConditions),
                signatureKey(), this
            )
        } else null
    }
    /**
     * The store is given this loader as its listener, which routes task creation, reports and load
     * results back here.
     */
    val store: Store = Store(this, dirConfig, controller.logger)

    fun checkUpdate(context: Context, keyList: List<String>): Boolean {
        // Stored ids are merged with the requested keys, for example ["a"] plus ["a","b"] gives
        // [a,a,b], then [a,b] after distinct. If both are empty it returns false without building
        // the updater.
        val checkKeyList = keyList.plus(store.configIds()).takeIf { it.isNotEmpty() } ?: return false
        return lazyTask.value?.updateConfigs(context, productId, checkKeyList.distinct()) ?: false
    }

    fun loadConfigs(
        context: Context,
        localConfigs: List<ContentSource>,
        defaultConfigs: List<String>,
        callback: (List<ConfigInfo>, () -> Unit) -> Unit
    ) {
        // The steps must stay in this order: unpacking writes files that allConfigs then reads.
        // The caller gets a function to run later, which tells the store the configs were loaded.
        store.saveConfigIds(defaultConfigs)
        val newConfigs = unzipLocalConfigs(context, localConfigs)
        store.addLocalConfigs(newConfigs)
        val configInfoList = loadLocalConfigs()
        callback(configInfoList) { store.onConfigsLoaded(configInfoList) }
    }

    private fun unzipLocalConfigs(
        context: Context, assetConfigs: List<ContentSource>
    ): List<ConfigInfo> {
        // A failing source is caught on its own, so the other sources still run. Its error is
        // logged and reported, and it is left out of the result.
        val newDefaultConfigInfoList = CopyOnWriteArrayList<ConfigInfo>()
        for (source in assetConfigs) {
            try {
                // The lambda lets the unzipper ask the store for the trace of a config id.
                val result = ConfigUnzipper(
                    dirConfig,
                    source.readBytes().inputStream(),
                    signatureKey()
                ) { configId -> queryConfig(configId) }
                    .process()
                if (result.isSuccess()) {
                    // 1: database, 2: plain file, 3: zip file
                    when (result.configInfo!!.configType) {
                        1 -> {
                            logInfo(
                                "Local unzip ConfigItem[${result.configInfo?.configId}] " +
                                    "and copy to database dir: $result", "Asset"
                            )
                            DbFileChecker(dirConfig, result, null).run()
                        }
                        2 -> {
                            logInfo(
                                "Local unzip ConfigItem[${result.configInfo?.configId}] " +
                                    "and copy to file dir: $result", "Asset"
                            )
                            DbFilePathProvider(dirConfig, result, null).run()
                        }
                        3 -> {
                            logInfo(
                                "Local unzip ConfigItem[${result.configInfo?.configId}] " +
                                    "and copy to ZipFile dir: $result", "Asset"
                            )
                            PluginInstaller(dirConfig, result, null).install()
                        }
                    }
                    newDefaultConfigInfoList.add(result.configInfo!!)
                } else {
                    logInfo(
                        "Local ConfigItem[${result.configInfo?.configId}] ," +
                            "$result taskName:LocalSourceCloudTask checkFileFailed", "Asset"
                    )
                }
            } catch (e: Exception) {
                logInfo("copy default assetConfigs failed: $e", "Asset")
                controller.reportError(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
        return newDefaultConfigInfoList
    }

    private fun loadLocalConfigs(): List<ConfigInfo> {
        logInfo("start checkout local configFiles and do merge when duplicated.", "DataSource")
        // If reading fails, the error is reported and an empty list is returned, so the callback
        // gets no configs.
        val configInfoList: List<ConfigInfo> = try {
            dirConfig.allConfigs()
        } catch (e: Exception) {
            logInfo("checkUpdateRequest failed, reason is $e", "Request")
            controller.reportError(e.message ?: "", e)
            CopyOnWriteArrayList()
        }
        logInfo("refresh local configs and newConfigList is $configInfoList", "DataSource")
        return configInfoList
    }

    fun initCheckUpdate(context: Context, configId: String, isCheckOnInit: Boolean) {
        // Nothing happens if a version above zero is already stored or a task for this id is
        // tracked. If isCheckOnInit is false, the id is marked with state -4 and an error. If the
        // controller checks on init and the product version is non-zero, the request is skipped.
        // In every other case an update is requested for this one id.
        if (dirConfig.configVersion(configId).let { it > 0 } || ConfigTaskTracker.instance().contains(configId)) return
        if (!isCheckOnInit) {
            store.updateState(
                0, configId, -4,
                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
            )
            return
        } else if (controller.isCheckOnInit() && dirConfig.productVersion() != 0) {
            CloudLog.info(
                tag = "InitCheckUpdate",
                msg = "本地存在配置并且已有网关，初始化不进行请求更新"
            )
            return
        }
        controller.checkUpdate(false, listOf(configId))
    }

    fun saveConfigList(configList: List<String>) {
        store.saveConfigIds(configList)
    }

    /**
     * The debug environment uses the test key, and every other case uses the embedded key. The key
     * is passed to the unzipper and to the updater.
     */
    private fun signatureKey() = if (controller.isDebugEnv) {
        TestEnv.cloudConfigSignatureKey()
    } else {
        "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
    }

    /**
     * The non-null assertions throw if configCode, type or version is missing. Log lines from the
     * logger go out under the "TASK" tag.
     */
    override fun createTask(configItem: ConfigItem): ConfigLogger = ConfigLogger.create(
        productType,
        productId,
        configItem.configCode!!,
        configItem.type!!,
        configItem.version!!,
        matchConditions.baseConditions(),
        matchConditions.customConditions(),
        controller,
        store
    ) {
        logInfo(it, "TASK")
    }

    override fun reportEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) = controller.reportEvent(context, categoryId, eventId, map)

    override fun reportError(msg: String, throwable: Throwable) =
        controller.reportError(msg, throwable)

    override fun onConfigItemLoaded(result: ConfigInfo) {
        // Reading value here builds the updater if it does not exist yet. The updater then drops
        // the pending entry that matches this id, version and type.
        lazyTask.value?.removePendingConfig(result.configId, result.version, result.configType)
    }

    override fun onLoadFailure(t: Throwable) {
        logInfo("on config Data loaded failure: $t")
    }

    fun onConfigChecked(configId: String, configType: Int, version: Int) {
        controller.onConfigChecked(configType, configId, version)
    }

    /**
     * Synchronized on the loader. Every stored id gets state -4 with the same error that
     * initCheckUpdate uses.
     */
    @Synchronized
    fun failPendingConfigs() {
        store.configIds().forEach {
            store.updateState(
                0, it, -4,
                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
            )
        }
    }

    /**
     * The tag defaults to "DataSource" when none is given.
     */
    private fun logInfo(message: Any, logTag: String = "DataSource") {
        controller.logger.info(logTag, message.toString())
    }

    private fun queryConfig(configId: String) = store.trace(configId)

    companion object {
        // The constructor is private, so this is the only way to build a loader.
        fun create(
            controller: CloudConfigCtrl,
            productId: String,
            productType: Int,
            dirConfig: DirConfig,
            matchConditions: MatchConditions
        ) = ConfigLoader(controller, productId, productType, dirConfig, matchConditions)
    }
}
