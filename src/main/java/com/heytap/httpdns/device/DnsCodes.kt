/*
 * Exposes the string keys used as request flags for hosts not in the white list and for forcing
 * local DNS, and the key under which a domain unit is stored on a request.
 */
package com.heytap.httpdns.device

class DnsCodes {
    companion object {
        private const val codeHostNotInWhiteList = "CODE_HOST_NOT_IN_WHITE_LIST"
        private const val codeForceLocal = "CODE_FORCE_LOCAL"
        private const val domainUnitSet = "DOMAIN_UNIT_SET"

        fun getCodeHostNotInWhiteList(): String {
            return codeHostNotInWhiteList
        }

        fun getCodeForceLocal(): String {
            return codeForceLocal
        }

        fun getDomainUnitSet(): String {
            return domainUnitSet
        }
    }
}
