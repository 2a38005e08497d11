/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.components.core.convert;

import com.kwad.components.convert.api.ConvertComponent;
import com.kwad.sdk.components.ComponentsManager;

/** The convert check: only the convert component converts a click (1), and the stand-in has none (0). */
public class ConvertHelper {
    private static boolean converted;

    public static void setConverted(boolean value) {
        converted = value;
    }

    public static int checkConvert(AdClickHandler.AdClickParams params, int action) {
        return null == ComponentsManager.get(ConvertComponent.class) ? 0 : 1;
    }
}
