package com.heytap.baselib.database.annotation.parse

import com.heytap.baselib.database.annotation.parse.result.DbColumnParseResult

/**
 * SQL数据库升级脚本初始化
 *
 * 用于返回实体类字段解析信息
 *
 */
interface IDbAnnotationParser {

    /** Sql数据库版本与对应的更新指令 */
    fun getUpdateSql(oldVersion: Int): Array<String>?

    /** 获取创建表sql */
    fun getCreateSql(): Array<String>?

    /** 获取创建索引sql */
    fun getCreateIndicesSql(): Array<String>?

    /**
     * 获取类注解中DbEntity定义的表名
     */
    fun getDbTableName(clazz: Class<*>): String?

    /**
     * 获取实体类中字段对应的表字段信息
     */
    fun getDbColumnMap(clazz: Class<*>): MutableMap<String, DbColumnParseResult>?

    /**
     * 初始化数据库版本与配置信息
     */
    fun initDbConfig(dbEntityClasses: Array<Class<*>>)

}
