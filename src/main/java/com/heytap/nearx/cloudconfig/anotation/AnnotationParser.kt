/*
 * Another name for AnnotationCallAdapterFactory, the type ServiceMethodLoader uses for its
 * parameter parsers.
 */
package com.heytap.nearx.cloudconfig.anotation

typealias AnnotationParser = AnnotationCallAdapterFactory
