/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.AdInfo;

public class AdInfoHelper {

    public static int getClickActionType(AdInfo info) {
        return info.clickActionType;
    }

    public static String getConvertUrl(AdInfo info) {
        return info.convertUrl;
    }

    public static boolean isVideoLandingPage(AdInfo info) {
        return info.videoLandingPage;
    }

    public static boolean isDownloadType(AdInfo info) {
        return info.downloadType;
    }

    public static String getDeepLinkUrl(AdInfo info) {
        return info.deepLinkUrl;
    }

    public static String getAppPackageName(AdInfo info) {
        return info.packageName;
    }

    public static boolean isReportPlayDuration(AdInfo info) {
        return info.reportPlayDuration;
    }

    public static boolean isReportPlayDurationOnConvert(AdInfo info) {
        return info.reportPlayDurationOnConvert;
    }

    /** The ad may open the video page, and the SDK's config allows it. */
    public static boolean canShowVideoPage(AdInfo info, boolean videoPageConfig) {
        return videoPageConfig && info.videoPage;
    }
}
