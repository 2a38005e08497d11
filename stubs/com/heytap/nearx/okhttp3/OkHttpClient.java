/*
 * Only timeouts, DNS, the listener factory and the HeyCenter can be set. The HeyDns initRequest,
 * the HeyCenter headers and a new StreamAllocation all come from one application interceptor, so
 * each happens once per call however many redirects or retries real OkHttp runs inside it.
 */
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.tap.StreamAllocation;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.okhttp.bridge.HeyDns;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the HeyTap OkHttp fork's client (outside code, on no registry): hands every call to real
 * OkHttp (com.squareup.okhttp3:okhttp). As the fork does, it resolves hosts through its {@link Dns} (a
 * {@link HeyDns} is told each request first), reports each call to the listener its factory makes, adds
 * the {@link HeyCenter}'s request headers and hands it each response's headers.
 */
public class OkHttpClient {
    public HeyCenter heyCenter;
    final okhttp3.OkHttpClient delegate;
    final Dns dns;
    private final ConnectionPool connectionPool = new ConnectionPool();

    OkHttpClient(Builder builder) {
        heyCenter = builder.heyCenter;
        dns = builder.dns;
        EventListener.Factory factory = builder.eventListenerFactory;
        delegate = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(connectionPool.delegate)
                .dns(dns::lookup)
                .eventListenerFactory(call -> {
                    RealCall standIn = call.request().tag(RealCall.class);
                    return new ListenerBridge(this, standIn, factory.create(standIn));
                })
                .addInterceptor(chain -> {
                    okhttp3.Request request = chain.request();
                    String url = request.url().toString();
                    RealCall standIn = request.tag(RealCall.class);
                    if (dns instanceof HeyDns) {
                        ((HeyDns) dns).initRequest(request.url().port(), standIn.request());
                    }
                    standIn.streamAllocation = new StreamAllocation();
                    if (heyCenter == null) {
                        return chain.proceed(request);
                    }
                    okhttp3.Request.Builder withHeaders = request.newBuilder();
                    for (Map.Entry<String, String> header : heyCenter.buildRequestHeaders(url).entrySet()) {
                        if (header.getValue() != null) withHeaders.header(header.getKey(), header.getValue());
                    }
                    okhttp3.Response response = chain.proceed(withHeaders.build());
                    heyCenter.applyResponseHeaders(url, response::header);
                    return response;
                })
                .build();
    }

    public Call newCall(Request request) {
        return new RealCall(this, request);
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }

    public static class Builder {
        long connectTimeout = 10000;
        long readTimeout = 10000;
        long writeTimeout = 10000;
        Dns dns = Dns.SYSTEM;
        EventListener.Factory eventListenerFactory = call -> EventListener.NONE;
        HeyCenter heyCenter;

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            connectTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            writeTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder dns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory factory) {
            eventListenerFactory = factory;
            return this;
        }

        public Builder heyCenter(HeyCenter heyCenter) {
            this.heyCenter = heyCenter;
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}
