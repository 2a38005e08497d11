package com.ixtavio.mobad.ad.nativead;

/**
 * Native template ads: {@code loadAd}, then the items and their events reach AdLoadListener.
 */
public interface NativeTempletAd {
}
