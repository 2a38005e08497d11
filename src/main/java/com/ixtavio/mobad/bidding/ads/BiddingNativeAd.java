/*
 * A native ad that bids for one position. BiddingAd's load pulls the position's bid from the
 * shared cache adItems, and a bid older than expireTime ms is removed without being used.
 */
package com.ixtavio.mobad.bidding.ads;

import android.content.Context;

import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * The bidding native ad.
 */
public class BiddingNativeAd extends BiddingAd implements NativeAd {

    public BiddingNativeAd(Context context, String posId, BiddingLoader loader, NativeAdConfig nativeAdConfig, List<BidInfo> adItems, BidInfo bidInfo, long expireTime, ErrorCodeMapper config, PrivacyInfo privacyInfo) {
        // The eCPM stays 0 until load() finds a bid in adItems.
        super(posId, loader, adItems, expireTime, config);
    }
}
