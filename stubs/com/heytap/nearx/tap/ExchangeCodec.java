package com.heytap.nearx.tap;

/** Stand-in for the OkHttp fork's exchange codec type (outside code; its members are the fork's). */
public interface ExchangeCodec {
}
