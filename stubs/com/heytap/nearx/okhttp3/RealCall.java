package com.heytap.nearx.okhttp3;

import java.io.IOException;

/** Part of the OkHttp-fork stand-in: one call, run by real OkHttp with this call as its tag. */
final class RealCall implements Call {
    private final OkHttpClient client;
    private final Request request;

    RealCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public Request request() {
        return request;
    }

    @Override
    public Response execute() throws IOException {
        return new Response(client.delegate.newCall(request.delegate.newBuilder().tag(RealCall.class, this).build()).execute());
    }
}
