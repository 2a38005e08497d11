/*
 * Wraps a GDT NativeExpressAD so that a load has a time limit. loadAd starts the timer with the
 * timeout from setTimeout and then asks GDT for count ads. The load's outcome, onADLoaded or
 * onNoAD, is passed to the caller's listener only when timer.answer() returns true. The timer's
 * runnable reports a timeout as onNoAD with LoadTimer.TIMEOUT, and render, exposure, click, close
 * and leave-app events pass straight through.
 */
package com.ixtavio.mobad.banner.request;

import android.content.Context;

import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.banner.holder.GdtAdParams;
import com.ixtavio.mobad.banner.holder.LoadTimer;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * A GDT express (template) ad request with a time limit.
 */
public class GdtTemplateLoader {
    private final NativeExpressAD ad;
    private final NativeExpressAD.NativeExpressADListener listener;
    private final LoadTimer timer = new LoadTimer();
    /**
     * The limit in milliseconds; it stays 0 until setTimeout is called, and loadAd reads it when
     * it starts the timer, so it must be set before loadAd.
     */
    private int timeout;

    public GdtTemplateLoader(Context context, ADSize size, String sourceId, final NativeExpressAD.NativeExpressADListener listener, AdReporter reporter, GdtAdParams params) {
        this.listener = listener;
        ad = new NativeExpressAD(context, size, params.getPosId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // The load result goes on only when the timer's answer() is true.
                if (timer.answer()) {
                    listener.onADLoaded(list);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                if (timer.answer()) {
                    listener.onNoAD(error);
                }
            }

            // Events after the load are not checked against the timer.
            @Override
            public void onRenderFail(NativeExpressADView view) {
                listener.onRenderFail(view);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView view) {
                listener.onRenderSuccess(view);
            }

            @Override
            public void onADExposure(NativeExpressADView view) {
                listener.onADExposure(view);
            }

            @Override
            public void onADClicked(NativeExpressADView view) {
                listener.onADClicked(view);
            }

            @Override
            public void onADClosed(NativeExpressADView view) {
                listener.onADClosed(view);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView view) {
                listener.onADLeftApplication(view);
            }
        });
    }

    /** In milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void loadAd(int count) {
        // The timer starts before loadAD, so the limit covers the whole GDT request.
        timer.start(timeout, new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(LoadTimer.TIMEOUT, "gdt load timeout"));
            }
        });
        ad.loadAD(count);
    }
}
