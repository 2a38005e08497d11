package com.heytap.trace;

/** The host's request-tracing settings. */
public class TraceConfig {
}
