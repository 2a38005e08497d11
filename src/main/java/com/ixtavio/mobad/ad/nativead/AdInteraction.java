package com.ixtavio.mobad.ad.nativead;

/**
 * The host's listener of one native ad item's exposure and clicks.
 */
public interface AdInteraction {
    /** area: 1 the creative views, 2 any other bound view. */
    void onClick(int area);

    void onExposure();

    void onError(int code, String msg);
}
