package com.heytap.nearx.okhttp3;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): real OkHttp's URL. */
public final class HttpUrl {
    final okhttp3.HttpUrl delegate;

    HttpUrl(okhttp3.HttpUrl delegate) {
        this.delegate = delegate;
    }

    public static HttpUrl parse(String url) {
        okhttp3.HttpUrl parsed = okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    public String host() {
        return delegate.host();
    }

    public int port() {
        return delegate.port();
    }

    public String encodedPath() {
        return delegate.encodedPath();
    }

    public boolean isHttps() {
        return delegate.isHttps();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
