package com.ixtavio.mobad.banner;

import android.view.View;

public interface BannerAdapter {
    /**
     * 获取广告展示的容器
     * @return 容器View
     */
    View getView();

    /**
     * 设置请求信息
     *
     * @param requestId 请求id，用于上报信息使用
     * @param loadStartTime 请求开始时间，用于上报信息使用
     */
    void setRequestInfo(String requestId, long loadStartTime);

    /**
     * 获取广告的竞价价格
     */
    int getPrice();

    /**
     * 上报竞败信息
     */
    void reportLoss(int winEcpm, String lossReason, int adnId);

    /**
     * 上报竞胜信息
     */
    void reportWin(int secondPrice);

    /**
     * GdtBannerAd calls this from destroy on the main thread, after the container is emptied.
     */
    void release();
}
