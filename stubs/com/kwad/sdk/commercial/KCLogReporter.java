/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.commercial;

import android.util.Log;

import com.kwai.adclient.kscommerciallogger.model.BusinessType;

/** The SDK's commercial log; the stand-in writes its lines to the Android log. */
public class KCLogReporter {

    public enum ReportClient {
        CORE_CONVERT;

        public MethodCheck buildMethodCheck(BusinessType type, String method) {
            return new MethodCheck(name() + " " + type + " " + method);
        }
    }

    public static class MethodCheck {
        private final String line;

        MethodCheck(String line) {
            this.line = line;
        }

        public void report() {
            Log.d("KCLogReporter", line);
        }
    }
}
