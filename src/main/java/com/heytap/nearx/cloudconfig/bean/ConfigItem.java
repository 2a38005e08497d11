/*
 * A Wire protobuf message for one config entry of an update-check answer, with a hand-written
 * adapter that sizes, writes and reads five tagged fields. Tags 1 and 4 are strings; tags 2, 3 and
 * 5 go through d_3. Tags it does not know are kept as unknownFields and written back at the end,
 * so they survive a decode and re-encode.
 */
package com.heytap.nearx.cloudconfig.bean;

import com.heytap.nearx.protobuff.wire.Message;
import com.heytap.nearx.protobuff.wire.ProtoAdapter;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import java.io.IOException;
import okio.ByteString;

/**
 * One config in a checkUpdate answer: its code, type (1 database, 2 file, 3 plugin), version (newer,
 * -1 delete, -2 unknown, 0 disabled), download url and network limit (1: wifi only).
 */
public final class ConfigItem extends Message {
    /**
     * Length-delimited, so a ConfigItem can be nested inside an enclosing message.
     */
    public static final ProtoAdapter<ConfigItem> ADAPTER = new ProtoAdapter<ConfigItem>(FieldEncoding.LENGTH_DELIMITED, ConfigItem.class) {
        @Override
        public int encodedSize(ConfigItem value) {
            // This sum must match the bytes encode writes, field for field; adding a field means
            // changing both methods and decode.
            return STRING.encodedSizeWithTag(1, value.configCode) + d_3.encodedSizeWithTag(2, value.type)
                    + d_3.encodedSizeWithTag(3, value.version) + STRING.encodedSizeWithTag(4, value.url)
                    + d_3.encodedSizeWithTag(5, value.networkLimit) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ConfigItem value) throws IOException {
            // Fields are written in ascending tag order, 1 to 5.
            STRING.encodeWithTag(writer, 1, value.configCode);
            d_3.encodeWithTag(writer, 2, value.type);
            d_3.encodeWithTag(writer, 3, value.version);
            STRING.encodeWithTag(writer, 4, value.url);
            d_3.encodeWithTag(writer, 5, value.networkLimit);
            // Unknown fields kept from decoding go last, unchanged.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ConfigItem decode(ProtoReader reader) throws IOException {
            // Slots 0 to 4 hold tags 1 to 5. A tag absent from the input leaves its slot null, so
            // every getter can return null.
            Object[] f = new Object[5];
            long token = reader.beginMessage();
            // nextTag gives -1 at the end of this message.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: f[0] = STRING.decode(reader); break;
                    case 2: f[1] = d_3.decode(reader); break;
                    case 3: f[2] = d_3.decode(reader); break;
                    case 4: f[3] = STRING.decode(reader); break;
                    case 5: f[4] = d_3.decode(reader); break;
                    // An unrecognised tag is skipped here and later shows up in the unknown
                    // fields.
                    default: reader.readUnknownField(tag);
                }
            }
            // The token from beginMessage closes this message and gives back the unknown fields it
            // collected.
            ByteString unknown = reader.endMessageAndGetUnknownFields(token);
            // A repeated tag overwrites its slot, so the last value wins; for example, version 3
            // then version 5 decodes as 5.
            return new ConfigItem((String) f[0], (Integer) f[1], (Integer) f[2], (String) f[3], (Integer) f[4], unknown);
        }
    };

    private final String configCode;
    private final Integer type;
    /**
     * Boxed so that an absent version (null) can be told apart from 0, which means disabled.
     */
    private final Integer version;
    private final String url;
    private final Integer networkLimit;

    public ConfigItem(String configCode, Integer type, Integer version, String url, Integer networkLimit, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.configCode = configCode;
        this.type = type;
        this.version = version;
        this.url = url;
        this.networkLimit = networkLimit;
    }

    public String getConfigCode() {
        return configCode;
    }

    public Integer getType() {
        return type;
    }

    public Integer getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public Integer getNetworkLimit() {
        return networkLimit;
    }

    @Override
    public String toString() {
        return "ConfigItem{config_code=" + configCode + ", type=" + type + ", version=" + version + ", url=" + url
                + ", network_limit=" + networkLimit + "}";
    }
}
