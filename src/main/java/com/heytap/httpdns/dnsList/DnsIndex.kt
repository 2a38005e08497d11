package com.heytap.httpdns.dnsList

/** A host and the port a lookup is for (null: not given). */
class DnsIndex(val host: String, val port: Int)
