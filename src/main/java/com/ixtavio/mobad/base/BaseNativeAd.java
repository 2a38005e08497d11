package com.ixtavio.mobad.base;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.nativead.NativeAdvanceAd;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the self-rendered native ads: the state, and the relay of each load's items to the
 * listener of the host's config. States: 0 new, 2 loaded, 3 failed, 5 released.
 */
public abstract class BaseNativeAd implements NativeAdvanceAd {

    private final NativeAdConfig config;
    private volatile int state;

    public BaseNativeAd(NativeAdConfig config) {
        this.config = config;
    }

    /**
     * Starts a load under the caller's token; the items reach the config's listener. Unless a
     * cache serves it, the load goes to doLoad.
     */
    public boolean load(String token) {
        if (5 == state) {
            return false;
        }
        return loadCache(token) || doLoad(token, 0);
    }

    /** True when the load was served from a cache. */
    protected boolean loadCache(String token) {
        return false;
    }

    /** templateType: the AdRequest's template type. */
    protected boolean doLoad(String token, int templateType) {
        return doLoad(token, templateType, null);
    }

    /** filterAppList: the packages whose ads are not wanted (null: none). */
    protected boolean doLoad(String token, int templateType, List<String> filterAppList) {
        return false;
    }

    public void release() {
        state = 5;
    }

    public int getState() {
        return state;
    }

    protected void notifyLoadError(int code, String msg) {
        if (5 == state) {
            return;
        }
        state = 3;
        if (null != config && null != config.getListener()) {
            config.getListener().onAdFailed(code, msg);
        }
    }

    /** onSuccess runs first; the items are delivered only when it returns true. */
    protected void notifyAdsLoaded(Callable<Boolean> onSuccess, List<NativeAdItem> items) {
        if (5 == state) {
            return;
        }
        try {
            if (!Boolean.TRUE.equals(onSuccess.call())) {
                notifyLoadError(-1, AdErrorMessages.getMessage(-1));
                return;
            }
        } catch (Exception e) {
            LogUtil.e("BaseNativeAd", "load success task failed", e);
            notifyLoadError(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        state = 2;
        if (null != config && null != config.getListener()) {
            config.getListener().onAdsLoaded(items);
        }
    }
}
