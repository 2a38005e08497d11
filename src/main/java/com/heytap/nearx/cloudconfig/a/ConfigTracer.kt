/*
 * Defines tracers that record a tagged message at a level. A shared factory picks the tracer
 * implementation from the trace settings' configType and passes the context only to the file
 * tracer.
 */
package com.heytap.nearx.cloudconfig.a

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import com.heytap.nearx.cloudconfig.impl.FileTracer
import com.heytap.nearx.cloudconfig.impl.MemoryTracer
import com.heytap.nearx.cloudconfig.impl.NetworkTracer

interface ConfigTracer<T> {


    fun trace(tag: String, level: Int, message: String)

    interface TracerFactory<T> {
        fun create(context: Context, configTrace: ConfigTrace): ConfigTracer<T>
    }

    companion object {
        val factory = object : TracerFactory<Any> {
            override fun create(context: Context, configTrace: ConfigTrace): ConfigTracer<Any> {
                // Any configType other than 1, 2 or 3, for example 0 or 4, falls back to the file
                // tracer, so every value yields a tracer.
                return when (configTrace.configType) {
                    1 -> FileTracer(context, configTrace)
                    2 -> MemoryTracer(configTrace)
                    3 -> NetworkTracer(configTrace)
                    else -> FileTracer(context, configTrace)
                }

            }

        }
    }

}
