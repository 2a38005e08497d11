/*
 * Models a protobuf-style request made of repeated config items (tag 1), a product id (tag 2), a
 * nested system condition (tag 3) and a string-to-string map of custom parameters (tag 4). The
 * companion ADAPTER hands each item to CheckUpdateConfigItem.ADAPTER and the condition to
 * SystemCondition.ADAPTER, and it uses one shared map adapter for tag 4. encodedSize and encode
 * must walk the same fields with the same tags, or the computed size will not match the written
 * bytes.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * customParams has no default value, so every caller must pass a map, even an empty one. decode
 * always supplies one.
 */
class CheckUpdateConfigRequest(
    val itemList: List<CheckUpdateConfigItem> = emptyList(),
    val productId: String? = null,
    val systemCondition: SystemCondition? = null,
    val customParams: Map<String, String>,
    unknownFields: ByteString = ByteString.EMPTY
) : Message(ADAPTER, unknownFields) {

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> =
            object : ProtoAdapter<CheckUpdateConfigRequest>(FieldEncoding.LENGTH_DELIMITED, javaClass) {

                // A single map adapter instance serves sizing, encoding and decoding, so tag 4 is
                // read back in the same form in which it was written.
                private val customParamsAdapter = ProtoAdapter
                    .newMapAdapter(STRING, STRING)

                override fun encodedSize(value: CheckUpdateConfigRequest): Int {
                    var size = 0
                    // asRepeated sizes every list element as its own tag-1 record, each with a tag
                    // and a length prefix.
                    size += CheckUpdateConfigItem.ADAPTER
                        .asRepeated()
                        .encodedSizeWithTag(1, value.itemList)

                    size += STRING.encodedSizeWithTag(2, value.productId)
                    size += SystemCondition.ADAPTER
                        .encodedSizeWithTag(3, value.systemCondition)

                    size += customParamsAdapter.encodedSizeWithTag(4, value.customParams)
                    size += value.unknownFields().size

                    return size
                }

                override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
                    // Fields are written in order 1 to 4, followed by the preserved unknown bytes.
                    CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.itemList)
                    STRING.encodeWithTag(writer, 2, value.productId)
                    SystemCondition.ADAPTER.encodeWithTag(writer, 3, value.systemCondition)
                    customParamsAdapter.encodeWithTag(writer, 4, value.customParams)
                    writer.writeBytes(value.unknownFields())
                }

                override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
                    // The list and map start empty and are mutable so that repeated tag-1 and
                    // tag-4 records can accumulate. An absent field therefore yields an empty
                    // collection, never null.
                    val itemList = mutableListOf<CheckUpdateConfigItem>()
                    var productId: String? = null
                    var systemCondition: SystemCondition? = null
                    val customMap: MutableMap<String, String> = mutableMapOf()


                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // Each tag-1 record decodes to one item, which is appended in the
                            // order it arrives.
                            1 -> itemList.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
                            2 -> productId = STRING.decode(reader)
                            3 -> systemCondition = SystemCondition.ADAPTER.decode(reader)
                            // Every tag-4 record is merged in with putAll, so when a key repeats,
                            // the later value replaces the earlier one.
                            4 -> customMap.putAll(customParamsAdapter.decode(reader))
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return CheckUpdateConfigRequest(
                        itemList = itemList,
                        productId = productId,
                        systemCondition = systemCondition,
                        customParams = customMap,
                        unknownFields = unknownFields
                    )
                }
            }
    }

    /**
     * An empty list, an empty map and null fields are all omitted. For example, productId "p1",
     * customParams {a=b} and no items print "CheckUpdateConfigRequest{product_id=p1,
     * custom_params={a=b}}".
     */
    override fun toString() = ArrayList<String>()
        .apply {
            itemList.takeIf { it.isNotEmpty() }?.let { add("item_list=$it") }
            productId?.let { add("product_id=$it") }
            systemCondition?.let { add("system_condition=$it") }
            customParams.takeIf { it.isNotEmpty() }?.let { add("custom_params=$it") }
        }
        .joinToString(
            ", ",
            prefix = "CheckUpdateConfigRequest{",
            postfix = "}"
        )
}
