/*
 * Holds a plugin's name, md5 string, size and path as a protobuf message, with a companion adapter
 * that converts it to and from bytes. The adapter's encodedSize and encode walk fields 1 to 4 in
 * the same order and then add the unknown-field bytes kept from decoding. decode fills nullable
 * locals tag by tag and builds a new instance at the end.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

class PluginInfo(
    public val pluginName: String? = null,
    public val md5: String? = null,
    public val size: Long? = null,
    public val path: String? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message(ADAPTER, unknownFields) {
    /**
     * Only non-null properties are listed, so PluginInfo(pluginName = "a", size = 3) prints
     * "PluginInfo{pluginName=a, size=3}", and an instance with every property null prints
     * "PluginInfo{}".
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (pluginName != null) result += """pluginName=${pluginName}"""
        if (md5 != null) result += """md5=${md5}"""
        if (size != null) result += """size=${size}"""
        if (path != null) result += """path=${path}"""
        return result.joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
    }

    /**
     * Each parameter defaults to the current value, including the stored unknown bytes, so
     * copy(path = "x") changes only path.
     */
    public fun copy(
        pluginName: String? = this.pluginName,
        md5: String? = this.md5,
        size: Long? = this.size,
        path: String? = this.path,
        unknownFields: ByteString = unknownFields()
    ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            // the companion object's class is passed as the adapter's java type
            javaClass,
          ) {
            // Must pair the same tags with the same adapters as encode, or the computed length
            // will not match the bytes written.
            override fun encodedSize(value: PluginInfo): Int = STRING.encodedSizeWithTag(1, value.pluginName) + STRING.encodedSizeWithTag(2, value.md5) + j_3.encodedSizeWithTag(3, value.size) + STRING.encodedSizeWithTag(4, value.path) + value.unknownFields().size

            override fun encode(writer: ProtoWriter, value: PluginInfo) {
                STRING.encodeWithTag(writer, 1, value.pluginName)
                STRING.encodeWithTag(writer, 2, value.md5)
                j_3.encodeWithTag(writer, 3, value.size)
                STRING.encodeWithTag(writer, 4, value.path)
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                // If a tag repeats, the later value overwrites the earlier one, and a tag that
                // never appears leaves its property null.
                val unknownFields = reader.forEachTag { fieldNumber ->
                                when (fieldNumber) {
                                    1 -> pluginName = STRING.decode(reader)
                                    2 -> md5 = STRING.decode(reader)
                                    3 -> size = j_3.decode(reader)
                                    4 -> path = STRING.decode(reader)
                                    else -> reader.readUnknownField(fieldNumber)
                                }
                            }
                return PluginInfo(
                    pluginName = pluginName,
                    md5 = md5,
                    size = size,
                    path = path,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
