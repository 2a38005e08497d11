/*
 * Unlike real OkHttp, which passes the same connection object to connectionAcquired and
 * connectionReleased, this stub builds a fresh Connection wrapper on every event.
 */
package com.heytap.nearx.okhttp3;

import com.heytap.httpdns.AllnetResult;
import com.heytap.okhttp.bridge.HeyDns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * Part of the OkHttp-fork stand-in: hands real OkHttp's events of one call to the fork-style listener,
 * with the fork's objects (the route carries the DNS source a {@link HeyDns} reported), and, as the fork's
 * connection does, tells a {@link HeyDns} how each connect to an address it gave went.
 */
final class ListenerBridge extends okhttp3.EventListener {
    private final OkHttpClient client;
    private final RealCall call;
    private final EventListener listener;

    ListenerBridge(OkHttpClient client, RealCall call, EventListener listener) {
        this.client = client;
        this.call = call;
        this.listener = listener;
    }

    private int dnsType() {
        return client.dns instanceof HeyDns ? ((HeyDns) client.dns).getDnsType() : 0;
    }

    private Connection connection(okhttp3.Connection connection) {
        okhttp3.Route real = connection.route();
        Route route = new Route(new Address(new HttpUrl(real.address().url()), client.dns), real.proxy(), real.socketAddress());
        route.dnsType = client.connectionPool().track(connection, dnsType());
        Protocol protocol = Protocol.of(connection.protocol());
        return new Connection() {
            @Override
            public Route route() {
                return route;
            }

            @Override
            public Protocol protocol() {
                return protocol;
            }
        };
    }

    private void report(okhttp3.Call c, InetSocketAddress address, Proxy proxy, IOException failure) {
        if (!(client.dns instanceof HeyDns)) return;
        Route route = new Route(new Address(new HttpUrl(c.request().url()), client.dns), proxy, address);
        route.dnsType = dnsType();
        AllnetResult result = new AllnetResult();
        result.setSuccess(failure == null);
        if (failure != null) result.setMessage(failure.toString());
        ((HeyDns) client.dns).report(route, result);
    }

    @Override
    public void callStart(okhttp3.Call c) {
        listener.callStart(call);
    }

    @Override
    public void dnsStart(okhttp3.Call c, String domainName) {
        listener.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(okhttp3.Call c, String domainName, List<InetAddress> addresses) {
        call.request().attachInfo.put("dnsType", dnsType());
        listener.dnsEnd(call, domainName, addresses);
    }

    @Override
    public void connectStart(okhttp3.Call c, InetSocketAddress address, Proxy proxy) {
        listener.connectStart(call, address, proxy);
    }

    @Override
    public void secureConnectStart(okhttp3.Call c) {
        listener.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(okhttp3.Call c, okhttp3.Handshake handshake) {
        listener.secureConnectEnd(call, null);
    }

    @Override
    public void connectEnd(okhttp3.Call c, InetSocketAddress address, Proxy proxy, okhttp3.Protocol protocol) {
        listener.connectEnd(call, address, proxy, Protocol.of(protocol));
        report(c, address, proxy, null);
    }

    @Override
    public void connectFailed(okhttp3.Call c, InetSocketAddress address, Proxy proxy, okhttp3.Protocol protocol, IOException ioe) {
        listener.connectFailed(call, address, proxy, Protocol.of(protocol), ioe);
        report(c, address, proxy, ioe);
    }

    @Override
    public void connectionAcquired(okhttp3.Call c, okhttp3.Connection connection) {
        listener.connectionAcquired(call, connection(connection));
    }

    @Override
    public void connectionReleased(okhttp3.Call c, okhttp3.Connection connection) {
        listener.connectionReleased(call, connection(connection));
    }

    @Override
    public void requestHeadersStart(okhttp3.Call c) {
        listener.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(okhttp3.Call c, okhttp3.Request request) {
        listener.requestHeadersEnd(call, call.request());
    }

    @Override
    public void requestBodyStart(okhttp3.Call c) {
        listener.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(okhttp3.Call c, long byteCount) {
        listener.requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(okhttp3.Call c) {
        listener.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(okhttp3.Call c, okhttp3.Response response) {
        listener.responseHeadersEnd(call, new Response(response));
    }

    @Override
    public void responseBodyStart(okhttp3.Call c) {
        listener.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(okhttp3.Call c, long byteCount) {
        listener.responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(okhttp3.Call c) {
        listener.callEnd(call);
    }

    @Override
    public void callFailed(okhttp3.Call c, IOException ioe) {
        listener.callFailed(call, ioe);
    }
}
