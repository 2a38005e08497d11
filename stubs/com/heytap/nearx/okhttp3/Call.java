package com.heytap.nearx.okhttp3;

import java.io.IOException;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): a call. */
public interface Call {
    Request request();

    Response execute() throws IOException;
}
