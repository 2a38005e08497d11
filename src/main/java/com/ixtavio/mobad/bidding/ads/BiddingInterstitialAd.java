/*
 * An interstitial ad that bids for one position. BiddingAd's load takes this position's unexpired
 * bid out of the cache adItems, which is shared with the factory's other ads.
 */
package com.ixtavio.mobad.bidding.ads;

import android.app.Activity;

import com.ixtavio.mobad.ad.fullscreen.InterstitialAd;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * The bidding interstitial ad.
 */
public class BiddingInterstitialAd extends BiddingAd implements InterstitialAd {

    public BiddingInterstitialAd(Activity activity, String posId, BiddingLoader loader, InterstitialAdListener listener, boolean showCloseBtn, List<BidInfo> adItems, BidInfo bidInfo, long expireTime, ErrorCodeMapper config) {
        // A miss on load gives BiddingAd.NO_BID mapped through config as the error code.
        super(posId, loader, adItems, expireTime, config);
    }
}
