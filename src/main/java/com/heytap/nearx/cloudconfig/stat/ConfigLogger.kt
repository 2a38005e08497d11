/*
 * Gathers one config download's progress in volatile fields that the download and install code
 * set, then turns them into a sampled report; success needs step 4 reached with no error code.
 */
package com.heytap.nearx.cloudconfig.stat

import android.content.Context
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.api.ConfigStateListener
import com.heytap.nearx.cloudconfig.util.NetworkUtils
import kotlin.random.Random

/**
 * The log of one config download: its steps (1 downloaded and checked, 2 unpacking, 3 verifying,
 * 4 placed), error code and exception. Step 4 tells the store the new version and file, and the
 * controller that the config was checked.
 */
class ConfigLogger private constructor(
    private val sampleRate: Int,
    private val productId: String,
    private val configId: String,
    private val configType: Int,
    private val version: Int,
    private val base: Map<String, String>?,
    private val custom: Map<String, String>?,
    private val ctrl: CloudConfigCtrl,
    private val store: ConfigStateListener,
    private val log: (String) -> Unit
) {
    /**
     * These fields are volatile so that values written on the task's thread are seen by a reader
     * on another thread.
     */
    @Volatile
    private var step = 0

    /**
     * 0 means no error; the negative codes come from the companion.
     */
    @Volatile
    private var errorCode = 0

    @Volatile
    private var exception: Throwable? = null

    fun onStep(step: Int) {
        this.step = step
        log("config $configId v$version: step $step")
    }

    fun onStep(step: Int, path: String) {
        onStep(step)
        // Only step 4 given with a path notifies anyone; onStep(4) alone just logs.
        if (step == 4) {
            store.logWithMessage(configType, configId, version, path)
            ctrl.onConfigChecked(configType, configId, version)
        }
    }

    fun onError(t: Throwable) {
        // An earlier, more specific code such as ERROR_SIGNATURE is kept; only an unset code
        // becomes ERROR_DOWNLOAD.
        if (errorCode == 0) errorCode = ERROR_DOWNLOAD
        setException(t)
    }

    fun setErrorCode(code: Int) {
        errorCode = code
    }

    fun getErrorCode() = errorCode

    fun setException(t: Throwable) {
        exception = t
        // The log line shows the current errorCode, so callers set the code before the exception.
        log("config $configId v$version: error $errorCode, $t")
    }

    /**
     * An error recorded after step 4 still makes this false.
     */
    fun isSuccess() = step == 4 && errorCode == 0

    fun getErrorMessage(): String? = exception?.message

    /** The download's report, for [sampleRate] percent of downloads. */
    fun getReportParams(context: Context): Map<String, String>? {
        // nextInt(100) gives 0..99, so a rate of 30 keeps draws 0..29 (about 30 percent); 0 never
        // reports and 100 always does.
        if (Random.nextInt(100) >= sampleRate) return null
        // Later maps win on equal keys: custom overrides base, and the fixed fields override both;
        // no exception gives an empty message.
        return (base.orEmpty() + custom.orEmpty()) + mapOf(
            "product_id" to productId, "config_id" to configId, "config_type" to configType.toString(),
            "config_version" to version.toString(), "step" to step.toString(), "error_code" to errorCode.toString(),
            "error_message" to (exception?.message ?: ""), "net_type" to NetworkUtils.getNetworkType(context)
        )
    }

    companion object {
        const val ERROR_DOWNLOAD = -6
        const val ERROR_SIGNATURE = -7

        /**
         * The productType argument becomes the sample rate percent.
         */
        fun create(
            productType: Int, productId: String, configId: String, configType: Int, version: Int,
            base: Map<String, String>?, custom: Map<String, String>?, ctrl: CloudConfigCtrl,
            store: ConfigStateListener, log: (String) -> Unit
        ) = ConfigLogger(productType, productId, configId, configType, version, base, custom, ctrl, store, log)
    }
}
