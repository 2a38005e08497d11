/*
 * Makes runtime proxies for service interfaces. At each call, the proxy looks up the service's
 * config code and type, builds an EntityQueryParams with the method's return type and
 * "configType", and lets the first parser that supports each parameter annotation put that
 * argument in. It then hands the query to the call adapter the ctrl picks for the return type.
 * Services should be registered before calls; otherwise a call falls back to the simple name as a
 * database config.
 */
package com.heytap.nearx.cloudconfig.proxy

import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.cloudconfig.Environment
import com.heytap.nearx.cloudconfig.a.CallAdapter
import com.heytap.nearx.cloudconfig.a.ConfigTracer
import com.heytap.nearx.cloudconfig.anotation.AnnotationParser
import com.heytap.nearx.cloudconfig.api.RegistryFactory
import com.heytap.nearx.cloudconfig.bean.EntityQueryParams
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Builds the proxies of service interfaces: each call becomes a query on the service's config
 * (code and type), handed to the call adapter for the method's return type.
 */
class ServiceMethodLoader(private val ctrl: CloudConfigCtrl) {
    /**
     * Filled by registerServices and read at every call, so a later registration changes later
     * calls.
     */
    private val configInfos = ConcurrentHashMap<Class<*>, Pair<String, Int>>()
    /**
     * addIfAbsent keeps out duplicates, and the first parser that supports an annotation wins, so
     * the order of adding matters.
     */
    private val annotationParsers = CopyOnWriteArrayList<AnnotationParser>()
    private val tracers = TracerRegistry()

    /**
     * Only collects tracers; nothing here reads them back.
     */
    class TracerRegistry {
        private val tracers = CopyOnWriteArrayList<ConfigTracer<*>>()

        fun register(tracer: ConfigTracer<*>) {
            tracers.add(tracer)
        }
    }

    fun tracerRegistry() = tracers

    @Suppress("UNCHECKED_CAST")
    fun <T> create(service: Class<T>): T {
        // Proxy works only with interfaces; anything else fails here with
        // IllegalArgumentException.
        require(service.isInterface) { "API declarations must be interfaces." }
        // Object methods such as toString and hashCode run on this loader, not on the proxy.
        return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
            // Looked up at each call, not cached per proxy.
            val (configCode, configType) = configInfo(service)
            val request = EntityQueryParams(configCode, entityType = listOf(method.genericReturnType))
            // EntityAdapters reads this value to find the config's tracer.
            request.putExtInfo("configType", configType)
            // A parameter with no supported annotation adds nothing to the query.
            method.parameterAnnotations.forEachIndexed { i, annotations ->
                annotations.firstNotNullOfOrNull {
                    parseParamsHandler<Any>(method, i, method.genericParameterTypes[i], annotations, it)
                }?.apply(request, args[i])
            }
            (ctrl.getCallAdapter(method.genericReturnType, method.annotations) as CallAdapter<Any, Any>)
                .invoke(service.name, request, (args ?: emptyArray()) as Array<Any>)
        } as T
    }

    /**
     * Null when no parser supports the annotation.
     */
    fun <H> parseParamsHandler(
        method: Method, index: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation
    ): ParameterHandler<H>? = annotationParsers.firstOrNull { it.supports(annotation) }
        ?.createAdapter(ctrl, method, index, type, annotations, annotation)

    fun addAnnotationParser(annotationParser: AnnotationParser) {
        annotationParsers.addIfAbsent(annotationParser)
    }

    /**
     * Services the factory returns null for are not stored and use the default from configInfo.
     */
    fun registerServices(factory: RegistryFactory, env: Environment, logger: Logger, vararg services: Class<*>) {
        services.forEach { service ->
            factory.configInfo(service)?.let {
                configInfos[service] = it
                logger.debug("ServiceMethodLoader", "[$env] ${service.name} reads config ${it.first} (type ${it.second})")
            }
        }
    }

    /** The config code and type behind [service]: as registered, else its simple name, a database config. */
    fun configInfo(service: Class<*>): Pair<String, Int> = configInfos[service] ?: Pair(service.simpleName, 1)
}
