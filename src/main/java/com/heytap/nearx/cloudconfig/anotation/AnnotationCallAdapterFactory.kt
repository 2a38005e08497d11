package com.heytap.nearx.cloudconfig.anotation

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.proxy.ParameterHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Turns a supported annotation on a method parameter into a handler for that parameter.
 */
interface AnnotationCallAdapterFactory {

    /**
     * Only annotations for which this returns true should be handed to createAdapter.
     */
    fun supports(annotation: Annotation): Boolean

    /**
     * Builds the handler for the parameter at methodIndex of method, from its supported
     * annotation.
     */
    fun <T> createAdapter(
        ctrl: CloudConfigCtrl,
        method: Method,
        methodIndex: Int,
        returnType: Type,
        returnRawType: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<T>
}
