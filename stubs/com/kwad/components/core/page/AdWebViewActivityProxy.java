/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.components.core.page;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kwad.sdk.core.response.model.AdTemplate;

/** The landing page: the stand-in opens its url in the browser, with the launch params as extras. */
public class AdWebViewActivityProxy {

    public static void launch(Context context, LaunchParams params) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params.url))
                .putExtra("launchType", params.launchType)
                .putExtra("forceDownload", params.forceDownload)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static class LaunchParams {
        String url;
        int launchType;
        boolean forceDownload;

        public static class Builder {
            private final LaunchParams params = new LaunchParams();

            public Builder setUrl(String url) {
                params.url = url;
                return this;
            }

            /**
             * The template is dropped in this stub, so launch sees only the url, type and
             * force-download flag, while the SDK's builder keeps the template for its page.
             */
            public Builder setAdTemplate(AdTemplate adTemplate) {
                return this;
            }

            public Builder setLaunchType(int launchType) {
                params.launchType = launchType;
                return this;
            }

            public Builder setForceDownload(boolean forceDownload) {
                params.forceDownload = forceDownload;
                return this;
            }

            public LaunchParams build() {
                return params;
            }
        }
    }
}
