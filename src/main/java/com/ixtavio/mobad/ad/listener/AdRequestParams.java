package com.ixtavio.mobad.ad.listener;

/**
 * The host's listener of a banner ad.
 */
public interface AdRequestParams {
    /** The ad was shown; templateType names the template, empty when none applies. */
    void onAdShow(String templateType);

    void onAdClick(long reportId);

    /** The ad loaded and its view is ready. */
    void onAdReady();

    void onAdClose();

    void onAdFailed(int code, String msg);
}
