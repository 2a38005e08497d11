/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.core.report;

import com.kwad.sdk.core.response.model.AdTemplate;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SDK's reports; the stand-in keeps them in REPORTS, in order, instead of sending them. */
public class AdReportManager {
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public static void reportDeepLinkResult(AdTemplate adTemplate, int result) {
        REPORTS.add("deeplink " + result);
    }

    public static void reportConvertDuration(AdTemplate adTemplate, int seconds) {
        REPORTS.add("convert_duration " + seconds);
    }

    public static void reportAdClick(AdTemplate adTemplate, ReportAction.ClientParams params, JSONObject extra) {
        REPORTS.add("click " + adTemplate.adInfo.landingPageUrl);
    }
}
