package com.heytap.common.utils

/** A value, or its type's zero for null. */
object Defaults {
    fun orDefault(value: String?): String = value ?: ""

    fun orDefault(value: Int?): Int = value ?: 0

    fun orDefault(value: Long?): Long = value ?: 0L
}
