/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

/** How an in-feed video plays: its sound, and when it starts by itself. */
public class KsAdVideoPlayConfig {
    protected boolean soundEnabled;
    protected int autoPlayType;

    public static class Builder {
        private final KsAdVideoPlayConfig config = new KsAdVideoPlayConfig();

        public Builder videoSoundEnable(boolean enabled) {
            config.soundEnabled = enabled;
            return this;
        }

        public Builder videoAutoPlayType(int type) {
            config.autoPlayType = type;
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return config;
        }
    }
}
