/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.components.core.internal.api;

import com.kwad.sdk.api.KsAdVideoPlayConfig;

/** A video play config set field by field. */
public class KSAdVideoPlayConfigImpl extends KsAdVideoPlayConfig {
    public void setVideoSoundEnable(boolean enabled) {
        soundEnabled = enabled;
    }
}
