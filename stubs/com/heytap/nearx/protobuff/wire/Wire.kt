// Stand-in for the heytap Wire fork (com.heytap.nearx.protobuff.wire): thin names over the Wire
// runtime (com.squareup.wire:wire-runtime-jvm) from Maven Central.
package com.heytap.nearx.protobuff.wire

import okio.ByteString

typealias FieldEncoding = com.squareup.wire.FieldEncoding
typealias ProtoReader = com.squareup.wire.ProtoReader
typealias ProtoWriter = com.squareup.wire.ProtoWriter

/** The fork's adapter: Wire's, with redaction left out (these messages carry nothing to redact). */
abstract class ProtoAdapter<E>(fieldEncoding: FieldEncoding, type: Class<*>) :
    com.squareup.wire.ProtoAdapter<E>(fieldEncoding, type.kotlin) {

    override fun redact(value: E): E = value

    companion object {
        @JvmField
        val STRING: com.squareup.wire.ProtoAdapter<String> = com.squareup.wire.ProtoAdapter.STRING

        /** int32 */
        @JvmField
        val d_3: com.squareup.wire.ProtoAdapter<Int> = com.squareup.wire.ProtoAdapter.INT32

        /** int64 */
        @JvmField
        val j_3: com.squareup.wire.ProtoAdapter<Long> = com.squareup.wire.ProtoAdapter.INT64

        fun <K, V> newMapAdapter(
            keyAdapter: com.squareup.wire.ProtoAdapter<K>,
            valueAdapter: com.squareup.wire.ProtoAdapter<V>
        ): com.squareup.wire.ProtoAdapter<Map<K, V>> =
            com.squareup.wire.ProtoAdapter.newMapAdapter(keyAdapter, valueAdapter)
    }
}

/** The fork's message base: a message keeps the fields it did not know. */
abstract class Message(
    private val adapter: ProtoAdapter<*>,
    private val unknownFields: ByteString
) {
    fun unknownFields(): ByteString = unknownFields
}
