/*
 * Round-trips each request and response bean through its protobuf adapter with an extra field
 * appended, showing that decode keeps the unknown bytes and encode writes them back after the
 * known fields.
 */
package com.heytap.nearx.cloudconfig.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.heytap.nearx.protobuff.wire.Message;
import com.heytap.nearx.protobuff.wire.ProtoAdapter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import okio.ByteString;

/** The wire beans decode and encode back byte for byte, keeping fields they do not know. */
public class BeansTest {
    /**
     * Empty unknown-field bytes for beans built in the test, so their first encoding holds known
     * fields only.
     */
    private static final ByteString NONE = ByteString.EMPTY;

    @SuppressWarnings("unchecked")
    private static <M extends Message> void roundTrip(ProtoAdapter<M> adapter, M message) throws Exception {
        byte[] known = adapter.encode(message);
        byte[] withUnknown = Arrays.copyOf(known, known.length + 2);
        // A tag byte is the field number shifted left by three plus the wire type: 15 << 3 | 0
        // gives 120, which is 0x78; the next byte is the varint value 7.
        withUnknown[known.length] = 0x78; // field 15, varint
        withUnknown[known.length + 1] = 0x07;
        M decoded = adapter.decode(withUnknown);
        // The known fields decode to the same values, compared through toString.
        assertEquals(message.toString(), decoded.toString());
        assertEquals(ByteString.of((byte) 0x78, (byte) 0x07), decoded.unknownFields());
        assertArrayEquals(withUnknown, adapter.encode(decoded));
        // encodedSize must count the kept unknown bytes too, so it equals the known length plus 2.
        assertEquals(withUnknown.length, adapter.encodedSize(decoded));
    }

    @Test
    public void beansRoundTripWithUnknownFields() throws Exception {
        CheckUpdateConfigItem item = new CheckUpdateConfigItem("hosts", 3, NONE);
        SystemCondition condition = new SystemCondition("com.host", 12, "1.2", "store", "brand", "14", 35, "model", "CN", 2421, 0, NONE);
        roundTrip(CheckUpdateConfigItem.ADAPTER, item);
        roundTrip(SystemCondition.ADAPTER, condition);
        roundTrip(CheckUpdateConfigRequest.ADAPTER, new CheckUpdateConfigRequest(
                Arrays.asList(item, new CheckUpdateConfigItem("files", 0, NONE)), "p1", condition,
                Collections.singletonMap("k", "v"), NONE));
        roundTrip(PluginInfo.ADAPTER, new PluginInfo("plugin", "md5", 1024L, "/p", NONE));
        roundTrip(CheckUpdateConfigResponse.ADAPTER, new CheckUpdateConfigResponse(200,
                Collections.singletonList(new ConfigItem("hosts", 1, 4, "http://127.0.0.1/d", 1, NONE)), "p1", 4, NONE));
    }
}
