package com.heytap.nearx.cloudconfig.anotation

/** The 1-based column of a config row that fills this entity constructor parameter. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class FieldIndex(val value: Int)
