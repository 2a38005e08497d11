/*
 * Describes a query against one config file: equal and like filters, a fallback value, extra
 * parameters and the nested entity types used for conversion; the put helpers write into the
 * thread-safe maps.
 */
package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

data class EntityQueryParams(
    /** 文件名称（不包含后缀名, 对应的就是服务端的 ConfigCode 字段，用来指定需要的文件）*/
    val configCode: String,
    /** 文件中字段 equal 查询条件 */
    val queryMap: MutableMap<String, String> = ConcurrentHashMap(),
    /** 文件中字段 like 查询条件 */
    val queryLike: MutableMap<String, String> = ConcurrentHashMap(),
    /** 当查询不到数据时，所返回的默认值 */
    var defaultValue: Any? = null,
    /** 扩展用于传参 */
    val extInfo: MutableMap<String, Any> = ConcurrentHashMap(),
    /**
     * 实体类型，会决定了转换时所需要的类型
     * 如果实体类有嵌套，则需要传递，第一个类型为外层类型，之后都为内层类型
     * 如: Data<List(String)>; 则集合传递 Data.class,List.class,String.class
     * */
    val entityType: List<Type> = emptyList()
) {
    fun putQueryMap(key: String, value: String) {
        queryMap[key] = value
    }

    fun putQueryLike(key: String, value: String) {
        queryLike[key] = value
    }

    fun putExtInfo(key: String, value: Any) {
        extInfo[key] = value
    }

    /**
     * Returns the second listed type, e.g. List for Data, List, String; throws if fewer than two
     * types are given.
     */
    fun getValueType() = entityType[1]

    /**
     * Returns the innermost type; throws on the default empty list.
     */
    fun getLastEntityType() = entityType.last()
}
