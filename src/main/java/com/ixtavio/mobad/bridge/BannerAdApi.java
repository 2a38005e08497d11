/*
 * Contract for a banner ad. It loads with a request id and a start time, reports its price and
 * bidding outcomes to the network, exposes its view, and releases its resources.
 */
package com.ixtavio.mobad.bridge;

import android.view.View;

public interface BannerAdApi {
    /**
     * 加载及请求广告
     */
    void loadAd(String requertId, long requestHandleTime);

    /**
     * 获取广告ecpm
     */
    int getEcpm();

    /**
     * 广告竞价结果回传
     */
    void sendBiddingResult(int price, String secondPriceInfo, int priceInfo);

    /**
     * 广告竞价胜利回传
     */
    void sendBiddingWin(int price);

    /**
     * 销毁广告
     */
    void destroy();

    /**
     * 返回广告view
     */
    View getView();

    void onBiddingLoss(int winEcpm);
}
