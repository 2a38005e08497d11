package com.ixtavio.mobad.banner;

import com.qq.e.comm.pi.IBidding;

/**
 * A GDT ad's price, and the bidding notices sent to GDT.
 */
public class PriceUtil {

    /** The ad's eCPM; 0 without an ad. */
    public static int getPrice(IBidding ad) {
        return null == ad ? 0 : ad.getECPM();
    }

    /** This ad won: GDT is told the price it was bid at. */
    public static void notifyWin(IBidding ad) {
        if (null != ad) {
            ad.sendWinNotification(ad.getECPM());
        }
    }

    /** This ad lost to winPrice (reason 1: outbid). */
    public static void notifyLoss(int winPrice, IBidding ad) {
        if (null != ad) {
            ad.sendLossNotification(winPrice, 1, "");
        }
    }
}
