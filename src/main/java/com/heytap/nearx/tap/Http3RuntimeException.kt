/*
 * Unchecked HTTP/3 failure, built from a message or a cause.
 */
package com.heytap.nearx.tap

internal open class Http3RuntimeException : RuntimeException {
    constructor(msg: String) : super(msg)
    constructor(cause: Throwable) : super(cause)
}
