package com.ixtavio.mobad.bidding.ads.loader;

import android.text.TextUtils;

import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Loads the bidding ads from the cache of won bids.
 */
public class BiddingLoader {

    /**
     * Takes the bid for posId out of the cache while it has not expired; a bid older than
     * expireTime ms is dropped from the cache instead. Null when none is left.
     */
    public BidInfo load(List<BidInfo> cache, String posId, long expireTime) {
        long now = System.currentTimeMillis();
        synchronized (cache) {
            Iterator<BidInfo> iterator = cache.iterator();
            while (iterator.hasNext()) {
                BidInfo bid = iterator.next();
                if (!TextUtils.equals(posId, bid.posId)) {
                    continue;
                }
                iterator.remove();
                if (now - bid.time < expireTime) {
                    return bid;
                }
            }
        }
        return null;
    }
}
