/*
 * Receives an error message together with the throwable behind it.
 */
package com.heytap.nearx.cloudconfig.api

interface ExceptionHandler {
    fun handleException(msg: String, throwable: Throwable)
}
