package com.heytap.nearx.okhttp3;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): real OkHttp's response. */
public class Response {
    public final int code;
    public final ResponseBody body;
    private final okhttp3.Response delegate;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
        code = delegate.code();
        body = delegate.body() == null ? null : new ResponseBody(delegate.body());
    }

    public Headers headers() {
        return new Headers(delegate.headers());
    }
}
