package com.heytap.nearx.okhttp3;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/** Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): a resolver. */
public interface Dns {
    Dns SYSTEM = hostname -> Arrays.asList(InetAddress.getAllByName(hostname));

    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
