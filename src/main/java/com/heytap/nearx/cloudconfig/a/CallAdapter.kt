/*
 * Declares adapters that turn a config query request and call arguments into a return value.
 * Factories pick an adapter from a type, its annotations and the controller, or return null when
 * they cannot handle it.
 */
package com.heytap.nearx.cloudconfig.a

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.lang.reflect.Type

interface CallAdapter<ResultT, ReturnT> {

    operator fun invoke(tag: String?, request: EntityQueryParams, arg: Array<Any>): ReturnT?


    abstract class AdapterFactory {

        abstract fun createAdapter(
            type: Type,
            annotations: Array<Annotation>,
            cloudConfig: CloudConfigCtrl
        ): CallAdapter<*, *>?
    }


}
