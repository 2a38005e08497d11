/*
 * Records every callback of each ad kind as a short string appended to itself, so tests compare
 * the list with an expected sequence. Callbacks of different ad kinds write the same words, so
 * "show", "click" and "close" don't tell which kind fired. Loads record the item count and
 * failures only the code. Being a CopyOnWriteArrayList, the list can be iterated in an assertion
 * while a callback adds. The nested Params answers the request settings with fixed values and a
 * token a test can change.
 */
package com.ixtavio.mobad;

import android.os.Bundle;

import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.splash.RewardVideoAdListener;
import com.ixtavio.mobad.entry.AdParams;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's listener of each kind of ad AdCreator makes, writing down what it hears.
 */
public class AdEvents extends CopyOnWriteArrayList<String>
        implements AdRequestParams, RewardVideoAdListener, AdLoadListener, NativeAdConfig.Listener {

    /** The host's request settings, with the token the test gives. */
    public static class Params implements AdParams {
        /**
         * Public and mutable, so a test can swap the token before a request.
         */
        public String token = "token";

        public boolean getChannel() { return true; }
        public long getSubChannel() { return 5000; }
        public boolean getUserData() { return false; }
        public int getParam(int kind) { return 0; }
        public String getToken() { return token; }
        /**
         * Same app id that MobAdImplTest passes to init.
         */
        public AppConfig getAppConfig() { return new AppConfig("30123456", "test", "1.0", ""); }
        public Bundle getInitParams() { return new Bundle(); }
        public void setContainerSize(int width, int height) { }
    }

    public void onAdReady() { add("ready"); }
    public void onAdFailed(int code, String msg) { add("failed " + code); }
    public void onAdShow(String templateType) { add("show"); }
    public void onAdClick(long reportId) { add("click"); }
    public void onAdShow() { add("show"); }
    public void onAdClick() { add("click"); }
    public void onAdClose() { add("close"); }
    public void onVideoComplete() { add("video complete"); }
    public void onReward() { add("reward"); }
    public void onAdLoaded(List<TemplateAdItem> items) { add("loaded " + items.size()); }
    public void onAdsLoaded(List<NativeAdItem> items) { add("loaded " + items.size()); }
    public void onRenderSuccess(TemplateAdItem item) { add("rendered"); }
    public void onRenderFail(AdRenderFailure failure, TemplateAdItem item) { add("render fail"); }
    public void onAdShow(TemplateAdItem item) { add("show"); }
    public void onAdClick(TemplateAdItem item) { add("click"); }
    public void onAdClose(TemplateAdItem item) { add("close"); }
}
