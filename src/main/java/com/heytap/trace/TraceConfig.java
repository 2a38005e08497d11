package com.heytap.trace;

/** The host's request-tracing settings: whether the app's network calls are traced. */
public class TraceConfig {
    private final boolean enable;

    public TraceConfig() {
        this(false);
    }

    public TraceConfig(boolean enable) {
        this.enable = enable;
    }

    public boolean enable() {
        return enable;
    }
}
