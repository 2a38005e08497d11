package com.ixtavio.mobad.ad;

/**
 * What an ad's renderer answers its ad: the bidding values, and the feedback, event and bid
 * results it is told.
 */
public interface AdEventListener {
    int getEcpm();

    int getAdLevel();

    void onFeedbackSelected(int tag);

    void onNotifyEvent(int event, String message, int style);

    void onBidResult(int price);
}
