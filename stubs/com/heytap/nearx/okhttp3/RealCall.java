package com.heytap.nearx.okhttp3;

import com.heytap.nearx.tap.StreamAllocation;
import com.heytap.okhttp.bridge.CallErrorReporter;

import java.io.IOException;

/**
 * Part of the OkHttp-fork stand-in: one call, run by real OkHttp with this call as its tag. As the fork's,
 * a failed call hands its exception to {@link CallErrorReporter}: as a failure of its stream allocation
 * once it went to the network, else as the call's error.
 */
final class RealCall implements Call {
    private final OkHttpClient client;
    private final Request request;
    StreamAllocation streamAllocation;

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
        try {
            return new Response(client.delegate.newCall(request.delegate.newBuilder().tag(RealCall.class, this).build()).execute());
        } catch (IOException e) {
            if (streamAllocation != null) {
                CallErrorReporter.reportFailure(client, this, request, streamAllocation, e);
            } else {
                CallErrorReporter.reportError(client, this, e);
            }
            throw e;
        }
    }
}
