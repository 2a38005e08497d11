package com.heytap.httpdns.domainUnit

/** A host's unit set (as stored), for an aug and adg. */
class DomainUnitEntity(val dnUnitSet: String, val version: Long, val host: String, val aug: String, val adg: String)
