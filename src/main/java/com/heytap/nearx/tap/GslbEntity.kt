/*
 * A config row pairing a URL with a GSLB value that merging may rewrite.
 */
package com.heytap.nearx.tap

import com.heytap.nearx.cloudconfig.anotation.FieldIndex

data class GslbEntity(
    @FieldIndex(1)
    val url: String = "",
    @FieldIndex(2)
    var gslbValue: String = ""
)
