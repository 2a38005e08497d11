package com.heytap.nearx.okhttp3;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): a pooled connection. */
public interface Connection {
    Route route();

    Protocol protocol();
}
