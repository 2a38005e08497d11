package com.heytap.nearx.okhttp3;

import java.io.IOException;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): real OkHttp's response body. */
public class ResponseBody {
    private final okhttp3.ResponseBody delegate;

    ResponseBody(okhttp3.ResponseBody delegate) {
        this.delegate = delegate;
    }

    public byte[] bytes() throws IOException {
        return delegate.bytes();
    }

    public long contentLength() {
        return delegate.contentLength();
    }
}
