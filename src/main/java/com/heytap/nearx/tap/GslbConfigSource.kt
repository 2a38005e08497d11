/*
 * Declares the cloud-config source whose observable emits lists of GSLB entries.
 */
package com.heytap.nearx.tap

import com.heytap.nearx.cloudconfig.observable.Observable

interface GslbConfigSource {
    fun fetchGslbList(): Observable<List<GslbEntity>>
}
