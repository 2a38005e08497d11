/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.components.core.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwad.sdk.core.response.model.AdTemplate;

/** The video landing page: the stand-in opens the landing url in the browser, marked as the video page. */
public class AdWebViewVideoActivityProxy {
    public static boolean showingAdWebViewVideoActivity;

    public static void launch(Context context, AdTemplate adTemplate) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adTemplate.adInfo.landingPageUrl))
                .putExtra("videoPage", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
