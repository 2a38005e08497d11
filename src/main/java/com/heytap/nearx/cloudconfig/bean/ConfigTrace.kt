package com.heytap.nearx.cloudconfig.bean

/** The live state of one config: its version, file and last state; tells its listener of each change. */
class ConfigTrace(val configId: String) {
    @Volatile
    var configType = 0

    @Volatile
    var configVersion = 0
        private set

    @Volatile
    var configPath = ""
        private set

    @Volatile
    var state = 0
        private set

    @Volatile
    private var versionListener: (() -> Unit)? = null

    fun setVersionListener(listener: () -> Unit) {
        versionListener = listener
    }

    /** Not held yet and not being fetched. */
    fun needCheck() = configVersion == 0 && state != ConfigState.CHECKING && state != ConfigState.DOWNLOADING

    fun update(state: Int, version: Int = configVersion, path: String = configPath) {
        configVersion = version
        configPath = path
        this.state = state
        versionListener?.invoke()
    }

    override fun toString() = "ConfigTrace($configId, type=$configType, version=$configVersion, state=$state)"
}
