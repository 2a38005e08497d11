package com.heytap.nearx.okhttp3;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): a TLS handshake (passed as null). */
public final class Handshake {
    private Handshake() {
    }
}
