package com.heytap.nearx.okhttp3;

import com.heytap.common.bean.NetworkType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): a GET request, with the fork's additions:
 * the values parts attach to it, the network to send on, and a domain reached at a given IP.
 */
public class Request {
    public final HttpUrl url;
    public final Map<String, Object> attachInfo = new ConcurrentHashMap<>();
    final okhttp3.Request delegate;

    Request(okhttp3.Request delegate) {
        this.delegate = delegate;
        url = new HttpUrl(delegate.url());
    }

    public NetworkType networkType() {
        return NetworkType.DEFAULT;
    }

    public static class Builder {
        private final okhttp3.Request.Builder delegate = new okhttp3.Request.Builder();
        private String url;
        private String domain;
        private String ip;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(Headers headers) {
            delegate.headers(headers.delegate);
            return this;
        }

        /** With {@link #ip}: the host the request is for, while it connects to the IP. */
        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Request build() {
            okhttp3.HttpUrl target = okhttp3.HttpUrl.get(url);
            if (domain != null && ip != null) {
                target = target.newBuilder().host(ip).build();
                delegate.header("Host", domain);
            }
            return new Request(delegate.url(target).build());
        }
    }
}
