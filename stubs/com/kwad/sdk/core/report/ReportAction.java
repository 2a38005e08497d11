/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.core.report;

public class ReportAction {
    /** The caller's extras of a click report. */
    public static class ClientParams {
    }
}
