package com.heytap.nearx.net.quiche;

/** Stand-in for the quiche QUIC library's config (native code; see {@link Connection}). */
public class Config {
    int maxIdleTimeout;
    boolean verifyPeer = true;

    public void setMaxIdleTimeout(int timeout) {
        maxIdleTimeout = timeout;
    }

    public void enableVerifyPeer(boolean verify) {
        verifyPeer = verify;
    }

    public void close() {
    }
}
