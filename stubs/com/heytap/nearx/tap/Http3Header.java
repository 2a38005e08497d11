package com.heytap.nearx.tap;

import okio.ByteString;

/** Stand-in for the OkHttp fork's HTTP/3 header (outside code): one name and value. */
public class Http3Header {
    public final ByteString name;
    public final ByteString value;

    public Http3Header(String name, String value) {
        this.name = ByteString.encodeUtf8(name);
        this.value = ByteString.encodeUtf8(value);
    }
}
