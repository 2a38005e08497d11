/*
 * Models the reply to a config-update check as a protobuf message, and the adapter in the
 * companion converts it to and from bytes. encodedSize, encode and decode share tag numbers 1 to 4
 * for the error code, the config items, the product id and the max product version, so changing a
 * tag means changing it in all three. Tags that decode does not recognise are kept as
 * unknownFields, and encode writes them back afterwards, so they survive a round trip.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

class CheckUpdateConfigResponse(
        val error_code: Int? = null,
        val item_list: List<ConfigItem> = emptyList(),
        val product_id: String? = null,
        val product_max_version: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : Message(ADAPTER, unknownFields) {
    /**
     * Lists only the fields that are set: null scalars and an empty item list are skipped, so a
     * reply with just error_code 0 prints as CheckUpdateConfigResponse{error_code=0}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (error_code != null) result += """error_code=$error_code"""
        if (item_list.isNotEmpty()) result += """item_list=$item_list"""
        if (product_id != null) result += """product_id=$product_id"""
        if (product_max_version != null) result += """product_max_version=$product_max_version"""
        return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
    }


    companion object {
        // The adapter is registered with the companion's class, not the message class.
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
                FieldEncoding.LENGTH_DELIMITED,
                javaClass
        ) {
            override fun encodedSize(value: CheckUpdateConfigResponse): Int {
                // This total must match what encode writes, field by field and in the same order,
                // with the raw unknown-field bytes added at the end.
                return d_3.encodedSizeWithTag(1, value.error_code) +
                        ConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, value.item_list) +
                        STRING.encodedSizeWithTag(3, value.product_id) +
                        d_3.encodedSizeWithTag(4, value.product_max_version) +
                        value.unknownFields().size
            }

            override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
                d_3.encodeWithTag(writer, 1, value.error_code)
                // Every item in the list goes out under tag 2, so the list is written as repeated
                // entries rather than as a single value.
                ConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.item_list)
                STRING.encodeWithTag(writer, 3, value.product_id)
                d_3.encodeWithTag(writer, 4, value.product_max_version)
                // Unknown fields go last, after all the known tags.
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
                var errorCode: Int? = null
                val itemList = mutableListOf<ConfigItem>()
                var productId: String? = null
                var productMaxVersion: Int? = null
                // The block runs once for each tag read from the stream, and the result holds the
                // bytes that readUnknownField collected for unhandled tags.
                val unknownFields = reader.forEachTag {
                    when (it) {
                        1 -> errorCode = d_3.decode(reader)
                        // Each tag 2 entry appends one item, so items pile up in stream order; a
                        // repeated tag 1, 3 or 4 overwrites, and the last one wins.
                        2 -> itemList.add(ConfigItem.ADAPTER.decode(reader))
                        3 -> productId = STRING.decode(reader)
                        4 -> productMaxVersion = d_3.decode(reader)
                        else -> reader.readUnknownField(it)
                    }
                }
                // A field missing from the stream stays null, and a missing item list comes back
                // empty.
                return CheckUpdateConfigResponse(error_code = errorCode, item_list = itemList, product_id = productId, product_max_version = productMaxVersion, unknownFields = unknownFields)
            }
        }
    }
}
