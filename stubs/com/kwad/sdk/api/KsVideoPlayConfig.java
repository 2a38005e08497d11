/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

/** How a full-screen video plays. */
public class KsVideoPlayConfig {
    boolean landscape;

    public static class Builder {
        private final KsVideoPlayConfig config = new KsVideoPlayConfig();

        public Builder showLandscape(boolean landscape) {
            config.landscape = landscape;
            return this;
        }

        public KsVideoPlayConfig build() {
            return config;
        }
    }
}
