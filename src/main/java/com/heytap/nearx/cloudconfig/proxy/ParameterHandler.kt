package com.heytap.nearx.cloudconfig.proxy

import com.heytap.nearx.cloudconfig.bean.EntityQueryParams

/** Puts one annotated service-method argument into the call's query. */
abstract class ParameterHandler<T> {
    abstract fun apply(request: EntityQueryParams, value: T?)
}
