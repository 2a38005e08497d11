/*
 * Declares an Activity whose public methods carry numeric BridgeMethod ids from 1 to 9. Each
 * method acts on an AdDataContext to start an ad, report an event or close the ad. The variants
 * add an extras Bundle, nothing further, or a BridgeCallback-marked WebShowCallback or
 * WebVideoShowCallback.
 */
package com.ixtavio.mobad.core;

import android.app.Activity;
import android.os.Bundle;

import com.ixtavio.process.bridge.annotation.BridgeCallback;
import com.ixtavio.process.bridge.annotation.BridgeMethod;

/**
 * 创建具有WEB功能的Activity
 */
public class WebExportActivity extends Activity {

    /**
     * 开始播放视频
     */
    @BridgeMethod(methodId = 1)
    public void startAdWithExtras(AdDataContext dataContext, Bundle extras) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Id 2 pairs with startAdWithExtras at id 1; both take an AdDataContext plus an extras Bundle.
     */
    @BridgeMethod(methodId = 2)
    public void reportEventWithExtras(AdDataContext dataContext, Bundle extras) {
        throw new RuntimeException("Stub!");
    }

    /**
     * 开始播放视频
     */
    @BridgeMethod(methodId = 3)
    public void startAd(AdDataContext dataContext) {
        throw new RuntimeException("Stub!");
    }

    /**
     * 上报内容
     */
    @BridgeMethod(methodId = 4)
    public void reportEvent(AdDataContext dataContext) {
        throw new RuntimeException("Stub!");
    }

    /**
     * 关闭广告
     */
    @BridgeMethod(methodId = 5)
    public void closeAd(AdDataContext dataContext) {
        throw new RuntimeException("Stub!");
    }

    /**
     * 开始播放视频，结果通过回调返回
     */
    @BridgeMethod(methodId = 6)
    public void startAdWithCallback(AdDataContext dataContext,@BridgeCallback WebShowCallback callback) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Ids 6 to 8 repeat start, report and close with a WebShowCallback, in the same order as ids 3
     * to 5 without one.
     */
    @BridgeMethod(methodId = 7)
    public void reportEventWithCallback(AdDataContext dataContext,@BridgeCallback  WebShowCallback callback) {
        throw new RuntimeException("Stub!");
    }

    /**
     * 关闭广告
     */
    @BridgeMethod(methodId = 8)
    public void closeAdWithCallback(AdDataContext dataContext,@BridgeCallback WebShowCallback callback) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Id 9 combines extras with a WebVideoShowCallback and a long timeout placed after the
     * callback.
     */
    @BridgeMethod(methodId = 9)
    public void startAdWithTimedCallback(AdDataContext dataContext, Bundle extras, @BridgeCallback WebVideoShowCallback callback, long timeout) {
        throw new RuntimeException("Stub!");
    }
}
