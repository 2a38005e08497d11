package com.heytap.nearx.net.quiche;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the quiche QUIC library's connection (native code, no HTTP/3 server here): a connection
 * reaches an in-process {@link Peer} registered for its "host:port" in {@link #PEERS}; with none there
 * the handshake fails as an unanswered one would. {@link #start()} runs until {@link #close()}.
 */
public class Connection {
    /** An HTTP/3 server end: answers a stream's request with the response headers, writing the body. */
    public interface Peer {
        Map<String, String> answer(Map<String, String> headers, byte[] body, ByteArrayOutputStream responseBody);
    }

    public static final Map<String, Peer> PEERS = new ConcurrentHashMap<>();

    Peer peer;
    private final CountDownLatch closed = new CountDownLatch(1);
    private long rtt;

    public Connection(Config config) {
    }

    public void connect(String hostPort, String sni, long keepAliveMs, int connectTimeoutMs) throws IOException {
        long start = System.nanoTime();
        peer = PEERS.get(hostPort);
        if (peer == null) throw new IOException("QUIC handshake with " + hostPort + " (" + sni + ") timed out");
        rtt = (System.nanoTime() - start) / 1000;
    }

    public void start() {
        try {
            closed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void close() {
        closed.countDown();
    }

    public Stats stats() {
        return peer == null ? null : new Stats(rtt);
    }

    public static class Stats {
        private final long rtt;

        Stats(long rtt) {
            this.rtt = rtt;
        }

        public long getRtt() throws IOException {
            return rtt;
        }
    }
}
