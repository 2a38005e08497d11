package com.heytap.nearx.okhttp3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.internal.connection.RealConnection;

/**
 * Part of the OkHttp-fork stand-in (see {@link OkHttpClient}): real OkHttp's pool, plus the fork's
 * eviction by host. Real OkHttp evicts only all idle connections, so the stand-in remembers the
 * connections its calls acquired (with the DNS source of their address) and closes those of the host to new exchanges (idle ones at once).
 */
public class ConnectionPool {
    final okhttp3.ConnectionPool delegate = new okhttp3.ConnectionPool();
    private final Map<okhttp3.Connection, Integer> acquired = Collections.synchronizedMap(new WeakHashMap<>());

    /** Remembers a connection a call acquired; the DNS source of its address is the one when it was new. */
    int track(okhttp3.Connection connection, int dnsType) {
        Integer known = acquired.putIfAbsent(connection, dnsType);
        return known == null ? dnsType : known;
    }

    public void evictByHost(String host) {
        for (okhttp3.Connection connection : new ArrayList<>(acquired.keySet())) {
            if (!connection.route().address().url().host().equals(host)) continue;
            acquired.remove(connection);
            RealConnection real = (RealConnection) connection;
            synchronized (real) {
                real.setNoNewExchanges(true);
                if (!real.getCalls().isEmpty()) continue;
            }
            try {
                real.socket().close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
