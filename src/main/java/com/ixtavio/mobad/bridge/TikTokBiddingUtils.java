package com.ixtavio.mobad.bridge;

import com.bytedance.sdk.openadsdk.TTClientBidding;

import java.util.Map;

/**
 * A CSJ ad's price, and the bidding results sent to CSJ.
 */
public class TikTokBiddingUtils {

    /** The ad's eCPM, from its "price" extra; 0 without an ad or price. */
    public static int getPrice(Object ad) {
        if (!(ad instanceof TTClientBidding)) {
            return 0;
        }
        Map<String, Object> info = ((TTClientBidding) ad).getMediaExtraInfo();
        Object price = null == info ? null : info.get("price");
        return price instanceof Number ? ((Number) price).intValue() : 0;
    }

    /** This ad won: CSJ is told its own price. */
    public static void sendWin(TTClientBidding ad) {
        if (null != ad) {
            ad.win((double) getPrice(ad));
        }
    }

    /** This ad lost to winPrice. */
    public static void sendLoss(Object ad, int winPrice) {
        if (ad instanceof TTClientBidding) {
            ((TTClientBidding) ad).loss((double) winPrice, "102", null);
        }
    }
}
