package com.heytap.httpdns.whilteList

/** A host that goes through HTTP DNS. */
class DomainWhiteEntity(val host: String)
