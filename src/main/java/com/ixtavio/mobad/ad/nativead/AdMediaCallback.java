package com.ixtavio.mobad.ad.nativead;

/**
 * The host's listener of a native ad item's video.
 */
public interface AdMediaCallback {
    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int code, String msg);
}
