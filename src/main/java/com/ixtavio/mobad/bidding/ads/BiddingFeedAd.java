/*
 * A feed ad that bids for one position. BiddingAd's load takes the position's bid from the shared
 * cache adItems, drops bids older than expireTime ms, and maps a miss through config.
 */
package com.ixtavio.mobad.bidding.ads;

import android.content.Context;

import com.ixtavio.mobad.ad.feed.FeedAd;
import com.ixtavio.mobad.ad.feed.FeedAdListener;
import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * The bidding feed ad.
 */
public class BiddingFeedAd extends BiddingAd implements FeedAd {

    public BiddingFeedAd(Context context, String posId, BiddingLoader loader, FeedAdListener listener, boolean showCloseBtn, List<BidInfo> adItems, BidInfo bidInfo, long expireTime, ErrorCodeMapper config) {
        // The bid is not set here but taken from adItems when load() runs.
        super(posId, loader, adItems, expireTime, config);
    }
}
