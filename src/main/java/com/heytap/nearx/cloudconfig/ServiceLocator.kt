/*
 * Holds services in a concurrent map keyed by class name. A later register for the same class
 * replaces the earlier instance, and get returns null until one is registered.
 */
package com.heytap.nearx.cloudconfig

import java.util.concurrent.ConcurrentHashMap

class ServiceLocator {

    private val services = ConcurrentHashMap<String, Any>()

    fun <T> register(clazz: Class<T>, t: T) {
        // A null service is ignored
        if (t != null) {
            // The runtime check matters because the generic T is erased.
            if (clazz.isInstance(t)) {
                services[clazz.name] = t
            } else {
                throw IllegalArgumentException("make sure you have correct service, current $t is not instance of $clazz")
            }
        }
    }

    fun <T> get(clazz: Class<T>): T? {
        return services[clazz.name] as T?
    }
}
