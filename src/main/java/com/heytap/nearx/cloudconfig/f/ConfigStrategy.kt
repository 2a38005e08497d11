package com.heytap.nearx.cloudconfig.f

import com.heytap.nearx.cloudconfig.a.CallAdapter
import com.heytap.nearx.cloudconfig.impl.EntityAdapters

/** The manager's adapter factory: the default entity adapters. */
object ConfigStrategy {
    fun get(): CallAdapter.AdapterFactory = EntityAdapters.defaultFactory()
}
