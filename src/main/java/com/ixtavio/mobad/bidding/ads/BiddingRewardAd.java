/*
 * A reward ad that bids for one position. Its bid comes from BiddingAd's load, which removes the
 * position's entries from the shared cache adItems until it finds one younger than expireTime ms.
 */
package com.ixtavio.mobad.bidding.ads;

import android.app.Activity;

import com.ixtavio.mobad.ad.fullscreen.AdConfig;
import com.ixtavio.mobad.ad.fullscreen.AdParams;
import com.ixtavio.mobad.ad.fullscreen.RewardAd;
import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * The bidding reward ad.
 */
public class BiddingRewardAd extends BiddingAd implements RewardAd {

    public BiddingRewardAd(Activity activity, String posId, BiddingLoader loader, AdParams adParams, List<BidInfo> adItems, BidInfo bidInfo, long expireTime, ErrorCodeMapper config, AdConfig adConfig) {
        // load() returns false and sets the mapped NO_BID code when the cache has no fresh bid for
        // posId.
        super(posId, loader, adItems, expireTime, config);
    }
}
