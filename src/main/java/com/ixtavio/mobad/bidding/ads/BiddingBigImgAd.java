/*
 * A big image ad that bids for one position. Its load, bid, eCPM and error code come from
 * BiddingAd, which takes the position's bid out of the shared cache adItems only while the bid is
 * younger than expireTime ms.
 */
package com.ixtavio.mobad.bidding.ads;

import android.content.Context;

import com.ixtavio.mobad.ad.nativead.BigImgAd;
import com.ixtavio.mobad.ad.nativead.BigImgAdInteractionListener;
import com.ixtavio.mobad.ad.nativead.BigImgAdTime;
import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * The bidding big image ad.
 */
public class BiddingBigImgAd extends BiddingAd implements BigImgAd {

    public BiddingBigImgAd(Context context, BigImgAdTime time, String posId, BiddingLoader loader, BigImgAdInteractionListener listener, List<BidInfo> adItems, BidInfo bidInfo, long expireTime, ErrorCodeMapper config) {
        // Only the position, loader, cache, expiry and code config reach BiddingAd, and the bid
        // itself is taken later by load().
        super(posId, loader, adItems, expireTime, config);
    }
}
