/*
 * Builds the check-update endpoint by appending the version path to the area code's url.
 */
package com.heytap.nearx.cloudconfig.a

fun AreaCode.buildCheckUpdateUrl(): String {
    return "${this.url}/v2/checkUpdate"
}
