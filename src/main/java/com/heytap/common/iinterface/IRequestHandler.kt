package com.heytap.common.iinterface

import com.heytap.nearx.net.HttpRequest
import com.heytap.nearx.net.HttpResponse

/** Sends the libraries' own HTTP requests (a HeyCenter service). */
fun interface IRequestHandler {
    fun doRequest(request: HttpRequest): HttpResponse
}
