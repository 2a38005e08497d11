package com.ixtavio.mobad.loader;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.NativeTempletAd;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base of the template (express) ad loaders: the state, and the relay of the loaded items and of
 * each item's events to the host's listener. States: 0 new, 2 loaded, 3 failed, 5 destroyed.
 */
public abstract class BaseNativeLoader implements NativeTempletAd {

    private final AdLoadListener listener;
    private volatile int state;

    public BaseNativeLoader(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a load under the caller's token; the items reach the listener. Unless the token is
     * intercepted, the load goes to doLoad.
     */
    public boolean loadAd(String token) {
        if (5 == state || shouldIntercept(token)) {
            return false;
        }
        return doLoad(token, 0);
    }

    protected boolean shouldIntercept(String token) {
        return false;
    }

    /** templateType: the AdRequest's template type. */
    protected boolean doLoad(String token, int templateType) {
        return false;
    }

    public void destroy() {
        state = 5;
    }

    public int getState() {
        return state;
    }

    protected void notifyFailed(int code, String msg) {
        if (5 == state) {
            return;
        }
        state = 3;
        if (null != listener) {
            listener.onAdFailed(code, msg);
        }
    }

    /**
     * onSuccess runs first; when it returns true the items go to the listener and each is then
     * rendered, its result arriving through notifyRenderSuccess or notifyRenderFail.
     */
    protected void renderAds(Callable<Boolean> onSuccess, List<TemplateAdItem> items) {
        if (5 == state) {
            return;
        }
        try {
            if (!Boolean.TRUE.equals(onSuccess.call())) {
                notifyFailed(-1, AdErrorMessages.getMessage(-1));
                return;
            }
        } catch (Exception e) {
            LogUtil.e("BaseNativeLoader", "load success task failed", e);
            notifyFailed(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        state = 2;
        if (null != listener) {
            listener.onAdLoaded(items);
        }
        for (TemplateAdItem item : items) {
            item.render();
        }
    }

    public void notifyRenderSuccess(TemplateAdItem item) {
        if (5 != state && null != listener) {
            listener.onRenderSuccess(item);
        }
    }

    public void notifyRenderFail(AdRenderFailure failure, TemplateAdItem item) {
        if (5 != state && null != listener) {
            listener.onRenderFail(failure, item);
        }
    }

    public void notifyExposure(TemplateAdItem item) {
        if (5 != state && null != listener) {
            listener.onAdShow(item);
        }
    }

    public void notifyClick(TemplateAdItem item) {
        if (5 != state && null != listener) {
            listener.onAdClick(item);
        }
    }

    public void notifyClosed(TemplateAdItem item) {
        if (5 != state && null != listener) {
            listener.onAdClose(item);
        }
    }
}
