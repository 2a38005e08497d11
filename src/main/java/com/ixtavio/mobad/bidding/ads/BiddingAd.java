package com.ixtavio.mobad.bidding.ads;

import com.ixtavio.mobad.bidding.ErrorCodeMapper;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * A bidding ad of one position, loaded from the bid cache it shares with the other ads of its
 * factory.
 */
public class BiddingAd {

    /** Load failure when the cache holds no unexpired bid for the position, before the config maps it. */
    public static final int NO_BID = 10004;

    private final String posId;
    private final BiddingLoader loader;
    private final List<BidInfo> adItems;
    private final long expireTime;
    private final ErrorCodeMapper config;
    private BidInfo bid;
    private int errorCode;

    BiddingAd(String posId, BiddingLoader loader, List<BidInfo> adItems, long expireTime, ErrorCodeMapper config) {
        this.posId = posId;
        this.loader = loader;
        this.adItems = adItems;
        this.expireTime = expireTime;
        this.config = config;
    }

    /** Takes this position's bid from the cache; false, with {@link #getErrorCode()} set, when there is none. */
    public boolean load() {
        bid = loader.load(adItems, posId, expireTime);
        errorCode = null == bid ? config.map(NO_BID) : 0;
        return null != bid;
    }

    public BidInfo getBid() {
        return bid;
    }

    public int getEcpm() {
        return null == bid ? 0 : bid.price;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
