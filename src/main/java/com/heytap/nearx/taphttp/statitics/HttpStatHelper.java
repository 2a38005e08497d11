package com.heytap.nearx.taphttp.statitics;

import com.heytap.common.Logger;

/** The network statistics of one HeyCenter (a component): HTTP-DNS server calls, logged. */
public class HttpStatHelper {
    private final Logger logger;

    public HttpStatHelper(Logger logger) {
        this.logger = logger;
    }

    public void reportHttpDns(boolean success, String url, String host, String region, String network,
                              String appId, String message) {
        logger.debug("HttpStatHelper", "httpdns " + (success ? "ok" : "failed") + " url=" + url + " host=" + host
                + " region=" + region + " net=" + network + " app=" + appId + " msg=" + message);
    }
}
