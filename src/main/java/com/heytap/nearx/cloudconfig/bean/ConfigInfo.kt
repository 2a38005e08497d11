package com.heytap.nearx.cloudconfig.bean

/** A config held on the device: id, type (1 database, 2 file, 3 plugin) and version. */
class ConfigInfo(val configId: String, val configType: Int, val version: Int) {
    override fun toString() = "ConfigInfo(configId=$configId, configType=$configType, version=$version)"
}
