/*
 * Builds converters for service return types. For a List of an entity class, each config row
 * becomes one entity, made through reflection from the constructor whose parameters all carry
 * FieldIndex, with column text cast to each parameter's type. Any other output type gets a
 * converter that returns its input unchanged.
 */
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.api.Converter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * Config rows to `List<Entity>`: each row fills the entity constructor whose parameters all carry
 * [FieldIndex] (column n is row value n-1). Any other data is handed on as it is.
 */
object DefaultConverters {
    private val entityFactory = object : Converter.EntityFactory() {}

    private val factory = object : Converter.Factory() {
        override fun create(ctrl: CloudConfigCtrl, inType: Type, outType: Type): Converter<*, *> {
            // Takes E from List<E>, using the upper bound of a wildcard such as List<out E>; any
            // non-list type gives null.
            val entity = (outType as? ParameterizedType)?.takeIf { it.rawType == List::class.java }
                ?.actualTypeArguments?.get(0)?.let { if (it is WildcardType) it.upperBounds[0] else it } as? Class<*>
            // String elements and non-list types pass through unconverted.
            if (entity == null || entity == String::class.java) return Converter<Any, Any> { it }
            // If no constructor has every parameter annotated, first throws
            // NoSuchElementException.
            val constructor = entity.constructors.first { c ->
                c.parameterCount > 0 && c.parameterAnnotations.all { a -> a.any { it is FieldIndex } }
            }
            val indices = constructor.parameterAnnotations.map { a -> a.filterIsInstance<FieldIndex>().first().value }
            return Converter<List<List<String?>>, List<Any>> { rows ->
                rows.map { row ->
                    constructor.newInstance(*Array(indices.size) {
                        // A missing column is null and takes the type's default. For example, an
                        // Int parameter at column 3 with row ["a","b"] gets 0.
                        cast(row.getOrNull(indices[it] - 1), constructor.parameterTypes[it])
                    })
                }
            }
        }
    }

    private fun cast(value: String?, type: Class<*>): Any? = when (type) {
        // Text that is not a number gives 0, as does null.
        Int::class.java, Int::class.javaObjectType -> value?.toIntOrNull() ?: 0
        Long::class.java, Long::class.javaObjectType -> value?.toLongOrNull() ?: 0L
        // True for "1" or "true" in any case; null and anything else give false.
        Boolean::class.java, Boolean::class.javaObjectType -> value == "1" || value.toBoolean()
        Double::class.java, Double::class.javaObjectType -> value?.toDoubleOrNull() ?: 0.0
        else -> value ?: ""
    }

    fun converterFactory(): Converter.Factory = factory

    fun entityConverterFactory(): Converter.EntityFactory = entityFactory
}
