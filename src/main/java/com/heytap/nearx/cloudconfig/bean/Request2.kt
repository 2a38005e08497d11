package com.heytap.nearx.cloudconfig.bean

/** A service method call's query. */
typealias Request2 = EntityQueryParams
