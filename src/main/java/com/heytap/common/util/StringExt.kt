package com.heytap.common.util

/** The string, or "" for null. */
fun String?.mkString(): String = this ?: ""
