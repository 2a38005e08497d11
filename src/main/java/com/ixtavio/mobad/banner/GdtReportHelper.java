package com.ixtavio.mobad.banner;

import com.ixtavio.mobad.ad.report.AdReporter;
import com.qq.e.comm.managers.status.SDKStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-load set-up of a GDT ad's reporter: the reports carry the GDT SDK's version.
 */
public class GdtReportHelper {

    public static void init(AdReporter reporter) {
        Map<String, String> params = new HashMap<>();
        params.put("gdtSdkVersion", SDKStatus.getIntegrationSDKVersion());
        reporter.reportCommonParams(params);
    }
}
