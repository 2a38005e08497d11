/* Stand-in for the Kuaishou (Ks) SDK internals that com.kwad.components.core.convert.AdClickHandler uses. */
package com.kwad.components.core.webview.bridge.handler;

import com.kwad.sdk.core.response.model.AdInfo;

public class AdClickActionHandler {

    /** Hears every routed click: the clicked ad's info. */
    public interface ClickListener {
        void onAdClickAction(AdInfo data);
    }
}
