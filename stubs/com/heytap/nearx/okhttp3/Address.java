package com.heytap.nearx.okhttp3;

import com.heytap.common.bean.NetworkType;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): an address, with the fork's network to send on. */
public class Address {
    private final HttpUrl url;
    private final Dns dns;
    public NetworkType network = NetworkType.DEFAULT;

    public Address(HttpUrl url, Dns dns) {
        this.url = url;
        this.dns = dns;
    }

    public HttpUrl url() {
        return url;
    }

    public Dns dns() {
        return dns;
    }
}
