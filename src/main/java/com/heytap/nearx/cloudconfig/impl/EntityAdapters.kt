/*
 * Makes the call adapter for service methods that return Observable<T>.
 */
package com.heytap.nearx.cloudconfig.impl

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.a.CallAdapter
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import com.heytap.nearx.cloudconfig.observable.Observable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Adapts service methods that return `Observable<T>`: the observable follows the config's tracer and
 * hands on each load, converted to T.
 */
object EntityAdapters {
    private val factory = object : CallAdapter.AdapterFactory() {
        override fun createAdapter(type: Type, annotations: Array<Annotation>, cloudConfig: CloudConfigCtrl): CallAdapter<*, *>? {
            // Null means this factory does not handle the return type.
            if (type !is ParameterizedType || type.rawType != Observable::class.java) return null
            // Throws NullPointerException when the ctrl has no converter to T.
            val converter = cloudConfig.getConverter<Any, Any>(Any::class.java, type.actualTypeArguments[0])!!
            return object : CallAdapter<Any, Observable<Any>> {
                /**
                 * Nothing happens until subscribe. Each subscription looks up the tracer by code
                 * and the "configType" extra put in by ServiceMethodLoader, then adds an observer
                 * that is never removed. It gets the data at once if the config is already held,
                 * and again on every later load.
                 */
                override fun invoke(tag: String?, request: EntityQueryParams, arg: Array<Any>): Observable<Any> =
                    Observable.create { subscriber ->
                        val tracer = cloudConfig.getConfigModule(request.configCode, request.extInfo["configType"] as Int)
                        (tracer as DataTracer).observe { subscriber(converter.convert(it)) }
                    }
            }
        }
    }

    fun defaultFactory(): CallAdapter.AdapterFactory = factory
}
