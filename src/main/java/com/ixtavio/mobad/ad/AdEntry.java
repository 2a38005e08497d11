package com.ixtavio.mobad.ad;

import com.ixtavio.mobad.ad.base.BaseNativeAd;

/**
 * An ad the ads app serves itself, outside the ad networks' bidding.
 */
public interface AdEntry {

    /** Its part in bidding: no price, and the results are ignored. */
    abstract class Stub extends BaseNativeAd implements AdEntry {
        @Override
        public int getPrice() {
            return 0;
        }

        public void reportWin(int price) {
        }

        public void reportLoss(int winPrice, String lossReason, int adnId) {
        }

        public void setExposureEcpm(int ecpm) {
        }
    }
}
