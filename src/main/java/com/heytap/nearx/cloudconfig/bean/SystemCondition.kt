/*
 * Describes a client's package, version, build, channel, platform, model and region, plus the
 * adg_model and preview integers, as an eleven-field protobuf message, with a companion adapter
 * that converts it to and from bytes. The mapping from field numbers to properties is written out
 * three times, in encodedSize, encode and decode, and all three must change together when a field
 * is added or renumbered. Bytes for field numbers outside 1 to 11 are kept in unknownFields and
 * written back after the known fields, so a decode and encode round trip keeps data this class
 * does not model.
 */
package com.heytap.nearx.cloudconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * Every property defaults to null, which matches decode: a property stays null when its tag is
 * absent from the input.
 */
class SystemCondition constructor(
    public val package_name: String? = null,
    public val version_code: Int? = null,
    public val build_number: String? = null,
    public val channel_id: String? = null,
    public val platform_brand: String? = null,
    public val platform_os_version: String? = null,
    public val platform_android_version: Int? = null,
    public val model: String? = null,
    public val region_code: String? = null,
    public val adg_model: Int? = null,
    public val preview: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : Message(ADAPTER, unknownFields) {
    /**
     * Null properties are skipped, so SystemCondition(package_name = "p", preview = 1) prints
     * "SystemCondition{package_name=p, preview=1}", and an instance with every property null
     * prints "SystemCondition{}".
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (package_name != null) result += """package_name=${package_name}"""
        if (version_code != null) result += """version_code=${version_code}"""
        if (build_number != null) result += """build_number=${build_number}"""
        if (channel_id != null) result += """channel_id=${channel_id}"""
        if (platform_brand != null) result += """platform_brand=${platform_brand}"""
        if (platform_os_version != null) result += """platform_os_version=${platform_os_version}"""
        if (platform_android_version != null) result += """platform_android_version=${platform_android_version}"""
        if (model != null) result += """model=${model}"""
        if (region_code != null) result += """region_code=${region_code}"""
        if (adg_model != null) result += """adg_model=${adg_model}"""
        if (preview != null) result += """preview=${preview}"""
        return result.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")
    }


    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<SystemCondition> = object : ProtoAdapter<SystemCondition>(
            FieldEncoding.LENGTH_DELIMITED,
            // the companion object's class is passed as the adapter's java type
            javaClass,
          ) {
            // The seven String properties are sized with STRING, and the four Int properties, tags
            // 2, 7, 10 and 11, use d_3. Each term must use the same tag and adapter as the
            // matching line in encode, or the computed length will disagree with the bytes
            // written.
            override fun encodedSize(value: SystemCondition): Int = STRING.encodedSizeWithTag(1, value.package_name) + d_3.encodedSizeWithTag(2, value.version_code) + STRING.encodedSizeWithTag(3, value.build_number) + STRING.encodedSizeWithTag(4, value.channel_id) + STRING.encodedSizeWithTag(5, value.platform_brand) + STRING.encodedSizeWithTag(6, value.platform_os_version) + d_3.encodedSizeWithTag(7, value.platform_android_version) + STRING.encodedSizeWithTag(8, value.model) + STRING.encodedSizeWithTag(9, value.region_code) + d_3.encodedSizeWithTag(10, value.adg_model) + d_3.encodedSizeWithTag(11, value.preview) + value.unknownFields().size

            // Writes tags in ascending order from 1 to 11 and then the raw unknown bytes, term for
            // term in the same order as encodedSize.
            override fun encode(writer: ProtoWriter, value: SystemCondition) {
                STRING.encodeWithTag(writer, 1, value.package_name)
                d_3.encodeWithTag(writer, 2, value.version_code)
                STRING.encodeWithTag(writer, 3, value.build_number)
                STRING.encodeWithTag(writer, 4, value.channel_id)
                STRING.encodeWithTag(writer, 5, value.platform_brand)
                STRING.encodeWithTag(writer, 6, value.platform_os_version)
                d_3.encodeWithTag(writer, 7, value.platform_android_version)
                STRING.encodeWithTag(writer, 8, value.model)
                STRING.encodeWithTag(writer, 9, value.region_code)
                d_3.encodeWithTag(writer, 10, value.adg_model)
                d_3.encodeWithTag(writer, 11, value.preview)
                writer.writeBytes(value.unknownFields())
            }

            override fun decode(reader: ProtoReader): SystemCondition {
                var package_name: String? = null
                var version_code: Int? = null
                var build_number: String? = null
                var channel_id: String? = null
                var platform_brand: String? = null
                var platform_os_version: String? = null
                var platform_android_version: Int? = null
                var model: String? = null
                var region_code: String? = null
                var adg_model: Int? = null
                var preview: Int? = null
                // Fields may arrive in any order. A repeated tag overwrites the earlier value. Any
                // other field number goes to readUnknownField, and forEachTag returns those bytes
                // as unknownFields.
                val unknownFields = reader.forEachTag { fieldNumber ->
                                when (fieldNumber) {
                                    1 -> package_name = STRING.decode(reader)
                                    2 -> version_code = d_3.decode(reader)
                                    3 -> build_number = STRING.decode(reader)
                                    4 -> channel_id = STRING.decode(reader)
                                    5 -> platform_brand = STRING.decode(reader)
                                    6 -> platform_os_version = STRING.decode(reader)
                                    7 -> platform_android_version = d_3.decode(reader)
                                    8 -> model = STRING.decode(reader)
                                    9 -> region_code = STRING.decode(reader)
                                    10 -> adg_model = d_3.decode(reader)
                                    11 -> preview = d_3.decode(reader)
                                    else -> reader.readUnknownField(fieldNumber)
                                }
                            }
                // Named arguments tie each local to its own property, so reordering the
                // constructor parameters cannot swap values between fields of the same type.
                return SystemCondition(
                        package_name = package_name,
                        version_code = version_code,
                        build_number = build_number,
                        channel_id = channel_id,
                        platform_brand = platform_brand,
                        platform_os_version = platform_os_version,
                        platform_android_version = platform_android_version,
                        model = model,
                        region_code = region_code,
                        adg_model = adg_model,
                        preview = preview,
                        unknownFields = unknownFields
                    )
            }
        }
    }
}
