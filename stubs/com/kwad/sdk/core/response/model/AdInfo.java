/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.core.response.model;

/** What the ad server says of an ad's click targets, set by the caller. */
public class AdInfo {
    /** The app's state: 2 installed, 3 downloaded (a click then tells no listener). */
    public int status;
    public UnDownloadConf unDownloadConf = new UnDownloadConf();
    /** 1: a click with a convert url opens the landing page; 2: the convert check runs first. */
    public int clickActionType;
    public String convertUrl;
    public boolean videoLandingPage;
    /** An app-download ad. */
    public boolean downloadType;
    public String deepLinkUrl;
    public String packageName;
    public String landingPageUrl;
    public String downloadUrl;
    /** The ad may open the video page. */
    public boolean videoPage;
    public boolean reportPlayDuration;
    public boolean reportPlayDurationOnConvert;

    public static class UnDownloadConf {
        public UnDownloadRegionConf unDownloadRegionConf;
    }

    /** Per click area (description, material, action bar): 1 makes a click do nothing. */
    public static class UnDownloadRegionConf {
        public int describeBarType;
        public int materialJumpType;
        public int actionBarType;
    }
}
