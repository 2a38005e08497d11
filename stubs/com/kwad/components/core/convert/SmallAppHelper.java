/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.components.core.convert;

import android.content.Context;

import com.kwad.sdk.core.response.model.AdTemplate;

/** Opens an ad's mini program (1 opened); the stand-in has no mini-program host, so none opens. */
public class SmallAppHelper {

    public static int tryOpen(Context context, AdTemplate adTemplate) {
        return 0;
    }
}
