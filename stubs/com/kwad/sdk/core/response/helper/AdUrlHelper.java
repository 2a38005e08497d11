/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.AdTemplate;

public class AdUrlHelper {

    public static String getLandingPageUrl(AdTemplate adTemplate) {
        return adTemplate.adInfo.landingPageUrl;
    }
}
