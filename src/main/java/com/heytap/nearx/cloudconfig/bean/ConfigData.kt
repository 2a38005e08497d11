/*
 * Holds a config's fixed id and type, plus a version that can be updated in place.
 */
package com.heytap.nearx.cloudconfig.bean

data class ConfigData(
        val configId: String,       //当前配置id，不会更改。
        val configType: Int,        //配置的类型
        var configVersion: Int      //当前配置所拥有的版本号
)
