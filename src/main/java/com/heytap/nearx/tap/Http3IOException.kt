/*
 * IOException type for HTTP/3 failures, from a message or cause.
 */
package com.heytap.nearx.tap

import java.io.IOException

internal open class Http3IOException : IOException {
    constructor(msg: String) : super(msg)
    constructor(cause: Throwable?) : super(cause)
}
