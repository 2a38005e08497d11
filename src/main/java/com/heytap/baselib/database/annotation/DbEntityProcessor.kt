/*
 * Reads a class's DbEntity annotation and copies its added version, table name and indices into a
 * DbTableParseResult, or gives null when the annotation is absent.
 */
package com.heytap.baselib.database.annotation

import com.heytap.baselib.database.annotation.parse.result.DbTableParseResult
import com.heytap.baselib.utils.TLog

/**
 * 用于解析DbEntity注解类
 *
 */
class DbEntityProcessor {

    companion object {
        private const val TAG = "DbEntityProcessor"
    }

    /**
     * 解析DbEntity注解类
     */
    fun process(clazz: Class<*>): DbTableParseResult? {
        // Any exception thrown while reading is logged as a warning and yields null.
        return runCatching {
            // 1.检查是否存在注解
            val dbEntity: DbEntity = clazz.getAnnotation(DbEntity::class.java) ?: return null

            // 2.解析注解内容
            val result = DbTableParseResult()
            result.addedVersion = dbEntity.addedVersion
            result.tableName = dbEntity.tableName
            result.indices = dbEntity.indices

            // runCatching is inline, so this returns from process itself.
            return result
        }.onFailure { TLog.w(TAG, throwable = it) }.getOrNull()
    }

}
