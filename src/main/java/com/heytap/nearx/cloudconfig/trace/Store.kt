/*
 * Keeps the config ids known for one product and one ConfigTrace per id; download code reports
 * through the ConfigStateListener calls, which become trace state changes or debug logs, and
 * loaded local configs are pushed to their traces and then to the source.
 */
package com.heytap.nearx.cloudconfig.trace

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.a.ConfigSource
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.bean.ConfigInfo
import com.heytap.nearx.cloudconfig.bean.ConfigState
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.source.DirConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The product's config ids and the [ConfigTrace] of each; turns reported states into trace changes. */
class Store(
    private val source: ConfigSource<ConfigInfo>,
    private val dirConfig: DirConfig,
    private val logger: Logger
) : ConfigStateListener {
    /**
     * Copy-on-write keeps ids in order with no duplicates and lets readers iterate while ids are
     * added.
     */
    private val ids = CopyOnWriteArrayList<String>()
    private val traces = ConcurrentHashMap<String, ConfigTrace>()

    /**
     * Returns the live list itself, so later additions show up in it.
     */
    fun configIds(): List<String> = ids

    fun saveConfigIds(configIds: List<String>) {
        // Ids already held are skipped: holding [a] and saving [a, b] leaves [a, b].
        ids.addAllAbsent(configIds)
    }

    fun addLocalConfigs(configs: List<ConfigInfo>) {
        ids.addAllAbsent(configs.map { it.configId })
    }

    fun onConfigsLoaded(configs: List<ConfigInfo>) {
        configs.forEach {
            ids.addIfAbsent(it.configId)
            // Each trace gets its type and the LOADED state with the config's file path before the
            // source is told.
            trace(it.configId).apply { configType = it.configType }
                .update(ConfigState.LOADED, it.version, dirConfig.buildFilePath(it.configId, it.version, it.configType))
            source.onConfigItemLoaded(it)
        }
    }

    fun updateState(type: Int, configId: String, state: Int, throwable: Throwable?) {
        logger.debug("Store", "config $configId (type $type): state $state ${throwable?.message ?: ""}")
        trace(configId).update(state)
    }

    /**
     * The ConcurrentMap getOrPut keeps one trace per id even when callers race, though the new
     * trace may be built more than once.
     */
    override fun trace(configId: String): ConfigTrace = traces.getOrPut(configId) { ConfigTrace(configId) }

    override fun logLevel(level: Int, code: String, version: Int) = logger.debug("Store", "config $code (type $level) v$version")

    override fun logWithThrowable(level: Int, code: String, version: Int, throwable: Throwable?) =
        updateState(level, code, version, throwable)

    override fun logKeys(keys: List<String>) = logger.debug("Store", "config ids $keys")

    override fun logConfigs(configs: List<ConfigInfo>) = logger.debug("Store", "configs $configs")

    override fun logConfigDetails(configs: List<ConfigInfo>) = configs.forEach { logger.debug("Store", it.toString()) }

    /** A download of [code] at [version] starts. */
    override fun logAt(level: Int, code: String, version: Int) = trace(code).update(ConfigState.DOWNLOADING)

    /** A check of [code] starts. */
    override fun logTag(code: String) = trace(code).update(ConfigState.CHECKING)

    override fun logMessage(code: String) = logger.debug("Store", "network type $code")

    /** [code] is now at [version] in [msg]; a negative version: it was deleted from [msg]. */
    override fun logWithMessage(level: Int, code: String, version: Int, msg: String) {
        // A version of 0 or below counts as a deletion.
        if (version > 0) {
            // A config now at version 5 has its files at versions 3 and 4 removed before the trace
            // points at the new file.
            dirConfig.deleteOlder(code, version)
            trace(code).update(ConfigState.UPDATED, version, msg)
        } else {
            trace(code).update(ConfigState.DELETED, 0, "")
        }
    }
}
