/*
 * Builds two payloads for the kwad SDK and the reporter: a loss reason that carries the winning
 * price with a fixed network type and name, and a one-entry map whose value joins a view's
 * transparency and cover ratio.
 */
package com.ixtavio.mobad.mobks;

import android.view.View;

import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.ixtavio.mobad.common.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

public class AdExposureUtil {

    public static AdExposureFailedReason buildExposureFailedReason(int winPrice) {
        AdExposureFailedReason reason = new AdExposureFailedReason();
        reason.winEcpm=winPrice;
        reason.adnType=3;
        reason.adnName="other";
        return reason;
    }

    public static Map<String, String> buildTransportParams(View belowView) {
        final StringBuilder sb = new StringBuilder();
        // The value takes the form transparency-<t>;coverRatio-<r>, with both numbers read from
        // the given view by ViewUtil.
        sb.append("transparency").append("-").append(ViewUtil.getTransparency(belowView)).append(";");
        sb.append("coverRatio").append("-").append(ViewUtil.getCoverRatio(belowView));
        Map<String, String> params = new HashMap<>();
        params.put("cTransport", sb.toString());
        return params;
    }

}
