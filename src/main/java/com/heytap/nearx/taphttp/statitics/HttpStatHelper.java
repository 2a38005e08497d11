/*
 * Collects one call's statistics into a CallStat and turns it into track events. callStart creates
 * the CallStat and stamps the QUIC start time. The conn*, callResponseHeadersEnd, callException
 * and handleQuicMessage methods then write into that same object as the call goes. callEnd,
 * callHttpBody, callQuicEnd and callQuicBody each build a fresh string map from it and report it.
 * The helper keeps no per-call state itself, so callers must pass the CallStat returned by
 * callStart to every later method.
 */
package com.heytap.nearx.taphttp.statitics;

import android.os.SystemClock;

import com.heytap.common.Logger;
import com.heytap.common.bean.NetworkType;
import com.heytap.common.model.DnsType;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The network statistics of one HeyCenter (a component): HTTP-DNS server calls, logged, and each
 * call's {@link CallStat}, filled as the call goes and reported through the track SDK 3.0, else 2.0.
 */
public class HttpStatHelper {
    /** The statistics' app code at the track SDKs. */
    public static final int APP_CODE = 20214;
    /**
     * Only the 3.0 SDK receives this group; the 2.0 fallback is called without it.
     */
    private static final String GROUP = "10000";
    private final Logger logger;

    public HttpStatHelper(Logger logger) {
        this.logger = logger;
    }

    /**
     * Only writes a debug log line and sends nothing to the track SDKs; for example success=false
     * with host a.com logs "httpdns failed url=... host=a.com ...".
     */
    public void reportHttpDns(boolean success, String url, String host, String region, String network,
                              String appId, String message) {
        logger.debug("HttpStatHelper", "httpdns " + (success ? "ok" : "failed") + " url=" + url + " host=" + host
                + " region=" + region + " net=" + network + " app=" + appId + " msg=" + message);
    }

    /**
     * Uptime is in ms and stops during deep sleep, so later QUIC durations are measured against
     * this stamp.
     */
    public CallStat callStart(String host, String path, NetworkType networkType) {
        CallStat callStat = new CallStat(host, path, networkType);
        callStat.getQuicStat().setQuicStartTime(SystemClock.uptimeMillis());
        return callStat;
    }

    public void connFailed(CallStat callStat, String ip, DnsType dnsType, IOException e) {
        callStat.getHttpStat().getErrorMessage().append("connect ").append(ip).append('(').append(dnsType)
                .append("):").append(e).append(';');
    }

    /**
     * Each acquired connection appends the CallStat's current protocol, so a call that reconnects
     * records one entry per connection; the DNS type is overwritten, so the last one wins.
     */
    public void connAcquire(CallStat callStat, String ip, DnsType dnsType, NetworkType networkType) {
        callStat.getCommonStat().getProtocols().add(callStat.getCommonStat().getProtocol());
        callStat.getCommonStat().setDnsType(dnsType.name());
    }

    public void callResponseHeadersEnd(CallStat callStat, int code) {
        callStat.setCode(code);
    }

    /**
     * Appends straight after any connect entries, with no separator; a null message is written as
     * "null".
     */
    public void callException(CallStat callStat, IOException e) {
        callStat.getHttpStat().getErrorMessage().append(e.getClass().getName()).append(':').append(e.getMessage());
    }

    public void handleQuicMessage(CallStat callStat, Exception e) {
        callStat.getQuicStat().getQuicErrorMessage().append(e.getClass().getName()).append(':').append(e.getMessage());
    }

    /** Reports the call: its target, protocol, response code and the timings of each attempt. */
    public void callEnd(CallStat callStat, boolean success) {
        Map<String, String> map = common(callStat, success);
        CallStat.CommonStat common = callStat.getCommonStat();
        CallStat.HttpStat http = callStat.getHttpStat();
        map.put("target_ip", common.getTargetIp());
        map.put("protocols", common.getProtocols().toString());
        map.put("dns_type", common.getDnsType());
        map.put("network", callStat.getNetworkType().name());
        // This is 0 when callResponseHeadersEnd never ran.
        map.put("code", String.valueOf(callStat.getCode()));
        // The lists print in list form, e.g. "[12, 40]" for two attempts.
        map.put("dns_times", http.getDnsTimes().toString());
        map.put("connect_times", http.getConnectTimes().toString());
        map.put("tls_times", http.getTlsTimes().toString());
        map.put("request_times", http.getRequestTimes().toString());
        map.put("header_times", http.getResponseHeaderTimes().toString());
        map.put("extra_times", http.getExtraTimes().toString());
        map.put("error", http.getErrorMessage().toString());
        report("call_end", map);
    }

    public void callHttpBody(CallStat callStat, boolean success) {
        Map<String, String> map = common(callStat, success);
        map.put("body_time", String.valueOf(callStat.getHttpStat().getBodyTime()));
        report("http_body", map);
    }

    public void callQuicEnd(CallStat callStat, boolean success) {
        CallStat.QuicStat quic = callStat.getQuicStat();
        Map<String, String> map = common(callStat, success);
        map.put("domain", quic.getQuicDomain());
        map.put("dns_time", String.valueOf(quic.getQuicDnsTime()));
        map.put("connect_time", String.valueOf(quic.getQuicConnectTime()));
        map.put("rtt", String.valueOf(quic.getQuicRtt()));
        map.put("header_time", String.valueOf(quic.getQuicHeaderTime()));
        map.put("error", quic.getQuicErrorMessage().toString());
        report("quic_end", map);
    }

    public void callQuicBody(CallStat callStat, boolean success) {
        Map<String, String> map = common(callStat, success);
        map.put("body_time", String.valueOf(callStat.getQuicStat().getQuicBodyTime()));
        report("quic_body", map);
    }

    /**
     * Insertion order keeps host, path and success first in every event.
     */
    private static Map<String, String> common(CallStat callStat, boolean success) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("host", callStat.getHost());
        map.put("path", callStat.getPath());
        map.put("success", String.valueOf(success));
        return map;
    }

    private void report(String eventId, Map<String, String> map) {
        // The 2.0 SDK gets the event only when the 3.0 call returns false.
        if (!StatisticV3.INSTANCE.statistic(logger, GROUP, map, eventId)) {
            StatisticV2.INSTANCE.statistic(logger, map, eventId);
        }
    }
}
