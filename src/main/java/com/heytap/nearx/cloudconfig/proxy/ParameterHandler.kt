package com.heytap.nearx.cloudconfig.proxy

import com.heytap.nearx.cloudconfig.bean.Request2

/** Puts one annotated service-method argument into the call's query. */
abstract class ParameterHandler<T> {
    abstract fun apply(request: Request2, value: T?)
}
