package com.heytap.nearx.okhttp3;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): a route, with the fork's DNS source of its address. */
public class Route {
    private final Address address;
    private final Proxy proxy;
    private final InetSocketAddress socketAddress;
    public int dnsType;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    public Address address() {
        return address;
    }

    public Proxy proxy() {
        return proxy;
    }

    public InetSocketAddress socketAddress() {
        return socketAddress;
    }
}
