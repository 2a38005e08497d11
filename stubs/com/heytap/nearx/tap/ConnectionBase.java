package com.heytap.nearx.tap;

import com.heytap.httpdns.AllnetResult;
import com.heytap.nearx.okhttp3.Address;
import com.heytap.nearx.okhttp3.Call;
import com.heytap.nearx.okhttp3.Connection;
import com.heytap.nearx.okhttp3.EventListener;
import com.heytap.nearx.okhttp3.Handshake;
import com.heytap.nearx.okhttp3.HttpUrl;
import com.heytap.nearx.okhttp3.Interceptor;
import com.heytap.nearx.okhttp3.OkHttpClient;
import com.heytap.nearx.okhttp3.Route;

import java.io.IOException;
import java.net.Socket;

/**
 * Stand-in for the OkHttp fork's connection base (outside code): what a pooled connection offers the
 * fork's pool and exchanges, and the result of its connect that it reports to the DNS.
 */
public abstract class ConnectionBase implements Connection {
    public boolean noNewStreams;
    public AllnetResult connResult = new AllnetResult();

    protected ConnectionBase(ConnectionPool pool, Route route) {
    }

    public abstract void connect(int connectTimeout, int readTimeout, int writeTimeout, int pingInterval,
                                 boolean connectionRetryEnabled, Call call, EventListener eventListener) throws IOException;

    public abstract boolean matchesAddress(Address address, Route route);

    public abstract boolean supportsUrl(HttpUrl url);

    public abstract ExchangeCodec newCodec(OkHttpClient client, Interceptor.Chain chain, StreamAllocation allocation);

    public abstract void markNoNewStreams();

    public abstract boolean isHealthy(boolean doExtensiveChecks);

    public abstract Socket socket();

    public abstract Handshake handshake();

    public abstract boolean isMultiplexed();
}
