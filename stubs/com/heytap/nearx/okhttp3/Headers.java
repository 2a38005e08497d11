package com.heytap.nearx.okhttp3;

import java.util.Map;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): real OkHttp's headers. */
public final class Headers {
    final okhttp3.Headers delegate;

    Headers(okhttp3.Headers delegate) {
        this.delegate = delegate;
    }

    public static Headers of(Map<String, String> headers) {
        return new Headers(okhttp3.Headers.of(headers));
    }

    public int size() {
        return delegate.size();
    }

    public String name(int index) {
        return delegate.name(index);
    }

    public String value(int index) {
        return delegate.value(index);
    }
}
