package com.ixtavio.mobad.bridge;

/**
 * The bidding banner that holds the TT banner sources (BannerAdApi): they report to its listener.
 */
public interface BannerAdHolder {

    interface Listener {
        /** A destroyed holder takes no more loads or events. */
        boolean isDestroyed();

        void onLoadFailed(String posId, String requestId, int code, int mappedCode, long costTime, String msg);

        void onLoadSuccess(String posId, String requestId, long costTime);

        void onShow(String posId, String requestId);

        void onClick(String posId, String requestId, String clickType);

        void onClose(String posId, String requestId);
    }
}
