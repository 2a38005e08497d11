package com.heytap.nearx.okhttp3;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): an interceptor's chain, named by codecs. */
public interface Interceptor {
    interface Chain {
    }
}
