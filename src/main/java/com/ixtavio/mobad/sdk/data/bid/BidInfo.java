package com.ixtavio.mobad.sdk.data.bid;

/**
 * One bid: the position it is for, its price, and when it was won (System.currentTimeMillis()).
 */
public class BidInfo {

    public final String posId;
    public final int price;
    public final long time;

    public BidInfo(String posId, int price, long time) {
        this.posId = posId;
        this.price = price;
        this.time = time;
    }

    @Override
    public String toString() {
        return "BidInfo{posId=" + posId + ", price=" + price + ", time=" + time + "}";
    }
}
