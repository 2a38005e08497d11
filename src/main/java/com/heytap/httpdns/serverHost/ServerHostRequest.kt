package com.heytap.httpdns.serverHost

/**
 * A request to an HTTP-DNS server host: the path, params and headers, the checks its answer must
 * pass and how the answer is read.
 */
class ServerHostRequest<T>(
    private val path: String,
    flag: Boolean,
    val headers: MutableMap<String, String> = mutableMapOf()
) {
    val params = LinkedHashMap<String, String>()
    var checker: (ServerHostResponse?) -> Boolean = { it?.isSuccess == true }
        private set
    var resultCheck: (T?) -> Boolean = { it != null }
        private set
    var parse: (ServerHostResponse?) -> T? = { null }
        private set

    fun path(): String = path

    fun addParam(key: String, value: String) {
        params[key] = value
    }

    /** What a response must pass to be read. */
    fun setChecker(checker: (ServerHostResponse?) -> Boolean) {
        this.checker = checker
    }

    /** What the read result must pass to be the answer. */
    fun resultChecker(check: (T?) -> Boolean) {
        resultCheck = check
    }

    fun parser(parser: (ServerHostResponse?) -> T?): ServerHostRequest<T> = apply { parse = parser }
}
