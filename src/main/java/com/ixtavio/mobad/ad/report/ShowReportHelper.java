package com.ixtavio.mobad.ad.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports that the host asked to show an ad (the "event_ad_show" event).
 */
public class ShowReportHelper {

    public static void reportShow(AdReporter reporter, String posId, String requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("posId", posId);
        params.put("requestId", requestId);
        reporter.reportEvent("event_ad_show", params);
    }
}
