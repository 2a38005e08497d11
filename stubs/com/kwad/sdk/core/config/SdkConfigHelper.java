/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.core.config;

/** The SDK's config: whether ads may open the video page (on unless the caller turns it off). */
public class SdkConfigHelper {
    public static boolean videoPageEnabled = true;

    public static boolean getVideoPageConfig() {
        return videoPageEnabled;
    }
}
