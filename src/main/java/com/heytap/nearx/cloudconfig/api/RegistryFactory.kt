package com.heytap.nearx.cloudconfig.api

/** Tells which config (code and type) backs a service interface. */
interface RegistryFactory {
    /** The config code and type for [service], or null when this factory does not know it. */
    fun configInfo(service: Class<*>): Pair<String, Int>?

    companion object {
        private val DEFAULT = object : RegistryFactory {
            override fun configInfo(service: Class<*>): Pair<String, Int>? = null
        }

        /** Knows no service: each then uses its default config (see ServiceMethodLoader.configInfo). */
        fun defaultFactory(): RegistryFactory = DEFAULT
    }
}
