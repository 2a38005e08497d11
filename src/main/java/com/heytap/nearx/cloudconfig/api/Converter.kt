package com.heytap.nearx.cloudconfig.api

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import java.lang.reflect.Type

/** Turns config data into what a service method returns. */
fun interface Converter<In, Out> {
    fun convert(value: In): Out

    abstract class Factory {
        /** A converter from [inType] to [outType], or null when this factory has none. */
        abstract fun create(ctrl: CloudConfigCtrl, inType: Type, outType: Type): Converter<*, *>?
    }

    /** Builds entity objects from config rows. */
    abstract class EntityFactory
}
