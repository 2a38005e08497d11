/*
 * Maps AbstractAdListener's show, show-fail, close and click hooks one to one onto the host's
 * InterstitialAdListener; the show's invoker and message and the click's re-click flag are not
 * passed on. Video completion arrives through onProcessComplete, which first lets the base class
 * handle it and then posts onVideoComplete to the UI thread through runOnUiThread with the shared
 * AdState.
 */
package com.ixtavio.mobad.adpresenter;

import android.os.RemoteException;

import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.base.AdState;
import com.ixtavio.mobad.core.ShowInvoker;

/**
 * Hands the ads app's show activity's events of a full-screen ad to the host's listener, on the
 * main thread.
 */
public class FullScreenAdListener extends AbstractAdListener {
    protected final InterstitialAdListener listener;

    public FullScreenAdListener(AdState adState, String tag, InterstitialAdListener listener) {
        super(adState, tag);
        this.listener = listener;
    }

    @Override
    void dispatchShow(ShowInvoker invoker, String msg) {
        listener.onAdShow();
    }

    @Override
    void dispatchShowFail(int code, String msg) {
        listener.onAdFailed(code, msg);
    }

    @Override
    void dispatchClose() {
        listener.onAdClose();
    }

    @Override
    void dispatchClick(boolean isReClick) {
        listener.onAdClick();
    }

    @Override
    public void onProcessComplete() throws RemoteException {
        super.onProcessComplete();
        runOnUiThread(adState, new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
            }
        });
    }
}
