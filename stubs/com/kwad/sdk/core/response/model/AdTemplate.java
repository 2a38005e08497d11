/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.core.response.model;

/** One ad as the SDK holds it: the ad's info, and the click state. */
public class AdTemplate {
    public AdInfo adInfo = new AdInfo();
    public boolean converted;
    public boolean isWebViewDownload;
    public boolean mAdWebVideoPageShowing;
}
