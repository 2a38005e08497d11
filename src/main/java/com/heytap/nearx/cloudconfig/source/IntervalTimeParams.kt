package com.heytap.nearx.cloudconfig.source

/**
 * All fields but the switch are milliseconds once parsed.
 */
data class IntervalTimeParams(
    var decentralizedSwitch: Long = 0L,//离散化开关
    var intervalRandom: Long = 0L,//请求必须间隔时间 range(X,Y)
    var maxInterval: Long = 0L,//离散时间1的间隔时间
    var discreteTime1: Long = 0L, //离散时间1范围（0，X）
    var discreteTime2: Long = 0L //离散时间2范围（0，Y）
)
