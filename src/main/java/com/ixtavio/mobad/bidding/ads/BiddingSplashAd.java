/*
 * A splash ad that bids for one position. BiddingAd's load takes the position's bid from the cache
 * adItems, which is shared with the factory's other ads, only while it is younger than expireTime
 * ms.
 */
package com.ixtavio.mobad.bidding.ads;

import android.app.Activity;

import com.ixtavio.mobad.ad.splash.AdRequestParams;
import com.ixtavio.mobad.ad.splash.AdSizeInfo;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * The bidding splash ad.
 */
public class BiddingSplashAd extends BiddingAd implements SplashAd {

    public BiddingSplashAd(Activity activity, String posId, BiddingLoader loader, boolean showCloseBtn, AdSizeInfo sizeInfo, AdRequestParams requestParams, List<BidInfo> adItems, BidInfo bidInfo, long expireTime, ErrorCodeMapper config) {
        // Calling load() again takes the position's next cached bid, because each call removes the
        // bid it returns.
        super(posId, loader, adItems, expireTime, config);
    }
}
