/*
 * Models a protobuf-style message with an optional config code and version. Its companion ADAPTER
 * computes the size of field 1 (configCode) and field 2 (version), writes them and reads them
 * back. Any tags it does not recognise are kept as raw bytes so that re-encoding writes them back
 * out.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * Both fields are nullable, so a message may carry either one, both or neither.
 */
class CheckUpdateConfigItem(
    val configCode: String? = null,
    val version: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message(ADAPTER, unknownFields) {

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object : ProtoAdapter<CheckUpdateConfigItem>(
            FieldEncoding.LENGTH_DELIMITED,
            javaClass
        ) {
            // The result must match the bytes that encode writes, field for field and tag for tag,
            // because the enclosing request adds this size when it sizes its repeated tag-1 items.
            override fun encodedSize(value: CheckUpdateConfigItem): Int {
                var size = 0
                size += STRING.encodedSizeWithTag(1, value.configCode)
                size += d_3.encodedSizeWithTag(2, value.version)
                size += value.unknownFields().size
                return size
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
                STRING.encodeWithTag(writer, 1, value.configCode)
                d_3.encodeWithTag(writer, 2, value.version)
                // The unknown-field bytes kept from decoding are written last and unchanged.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
                var configCode: String? = null
                var version: Int? = null
                // Tags other than 1 and 2 go through readUnknownField, and forEachTag's result
                // becomes unknownFields. If tag 1 or 2 repeats, the last value read wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> configCode = STRING.decode(reader)
                        2 -> version = d_3.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return CheckUpdateConfigItem(
                    configCode = configCode,
                    version = version,
                    unknownFields = unknownFields
                )
            }
        }
    }

    /**
     * Null fields are left out. For example, configCode "abc" with a null version prints
     * "CheckUpdateConfigItem{config_code=abc}".
     */
    override fun toString() = ArrayList<String>()
        .apply {
            configCode?.let { add("config_code=$it") }
            version?.let { add("version=$it") }
        }
        .joinToString(
            ", ",
            prefix = "CheckUpdateConfigItem{",
            postfix = "}"
        )
}
