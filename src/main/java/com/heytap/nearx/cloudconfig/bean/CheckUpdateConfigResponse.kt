package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.a_2
import okio.ByteString

/**
 * Absent fields decode as null, and an absent item_list decodes as an empty list.
 */
class CheckUpdateConfigResponse(
        val error_code: Int? = null,
        val item_list: List<UpdateConfigItem> = emptyList(),
        val product_id: String? = null,
        val product_max_version: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY
) : com.heytap.nearx.protobuff.wire.b<CheckUpdateConfigResponse>(ADAPTER, unknownFields) {
    /**
     * Null fields and an empty item_list are left out, so a response with only error_code 0 prints
     * "CheckUpdateConfigResponse{error_code=0}".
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
        val ADAPTER: com.heytap.nearx.protobuff.wire.e<CheckUpdateConfigResponse> = object : com.heytap.nearx.protobuff.wire.e<CheckUpdateConfigResponse>(
                a_2.LENGTH_DELIMITED,
                javaClass
        ) {
            // Must count exactly what the writer below emits: the same four tags plus the
            // unknown-field bytes. Otherwise the computed size will not match the written bytes.
            override fun a(value: CheckUpdateConfigResponse): Int {
                return com.heytap.nearx.protobuff.wire.e.d_3.a(1, value.error_code) +
                        UpdateConfigItem.ADAPTER.a().a(2, value.item_list) +
                        com.heytap.nearx.protobuff.wire.e.p_3.a(3, value.product_id) +
                        com.heytap.nearx.protobuff.wire.e.d_3.a(4, value.product_max_version) +
                        ByteStringHelper.size(value.unknownFields())
            }

            override fun a(writer: com.heytap.nearx.protobuff.wire.g, value: CheckUpdateConfigResponse) {
                com.heytap.nearx.protobuff.wire.e.d_3.a(writer, 1, value.error_code)
                UpdateConfigItem.ADAPTER.a().a(writer, 2, value.item_list)
                com.heytap.nearx.protobuff.wire.e.p_3.a(writer, 3, value.product_id)
                com.heytap.nearx.protobuff.wire.e.d_3.a(writer, 4, value.product_max_version)
                // Bytes collected from unrecognised tags on read are written back after the known
                // fields.
                writer.a(value.unknownFields())
            }

            override fun b(reader: com.heytap.nearx.protobuff.wire.f): CheckUpdateConfigResponse {
                var errorCode: Int? = null
                val itemList = mutableListOf<UpdateConfigItem>()
                var productId: String? = null
                var productMaxVersion: Int? = null
                val unknownFields = ProtoHelper.forEachTag(reader) {
                    when (it) {
                        // If a scalar tag appears more than once, the last value read wins.
                        1 -> errorCode = com.heytap.nearx.protobuff.wire.e.d_3.b(reader)
                        // Each occurrence of tag 2 appends one item, keeping wire order.
                        2 -> itemList.add(UpdateConfigItem.ADAPTER.b(reader))
                        3 -> productId = com.heytap.nearx.protobuff.wire.e.p_3.b(reader)
                        4 -> productMaxVersion = com.heytap.nearx.protobuff.wire.e.d_3.b(reader)
                        else -> ProtoHelper.readUnknownField(reader, it)
                    }
                }
                return CheckUpdateConfigResponse(error_code = errorCode, item_list = itemList, product_id = productId, product_max_version = productMaxVersion, unknownFields = unknownFields)
            }
        }
    }
}
