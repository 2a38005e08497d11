package com.ixtavio.mobad.ad.nativead;

/**
 * One material of a native ad item (an icon, an image).
 */
public interface NativeAdData {
    String getUrl();

    /** Null when the source gives none. */
    String getMd5();
}
