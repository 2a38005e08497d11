package com.ixtavio.mobad.ad.nativead;

/**
 * Native ads the host draws itself: {@code load}, then the items reach NativeAdConfig's listener.
 */
public interface NativeAdvanceAd {
}
