package com.heytap.nearx.okhttp3;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): the protocols, QUIC among them. */
public enum Protocol {
    HTTP_1_0, HTTP_1_1, HTTP_2, QUIC;

    static Protocol of(okhttp3.Protocol protocol) {
        if (protocol == null) return null;
        switch (protocol) {
            case HTTP_1_0:
                return HTTP_1_0;
            case HTTP_1_1:
                return HTTP_1_1;
            case HTTP_2:
            case H2_PRIOR_KNOWLEDGE:
                return HTTP_2;
            default:
                return QUIC;
        }
    }
}
