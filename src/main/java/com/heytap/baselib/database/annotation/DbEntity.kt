package com.heytap.baselib.database.annotation

/** Marks a database entity: its table, the database version that added it, and its indexed columns. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbEntity(val tableName: String, val addedVersion: Int = 1, val indices: Array<String> = [])
