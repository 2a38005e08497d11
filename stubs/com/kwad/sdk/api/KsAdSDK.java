/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

/** The SDK's entry point. */
public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
