/*
 * Wraps GDT's NativeUnifiedAD. loadAd arms a LoadTimer with the timeout set beforehand and then
 * requests count ads, and the inner listener forwards the loaded list or the no-ad error only if
 * the timer says the load was still waiting. If the time-out fires first, the caller gets onNoAD
 * with LoadTimer.TIMEOUT on the main thread, and any later GDT answer is dropped.
 */
package com.ixtavio.mobad.banner.holder;

import android.content.Context;

import com.ixtavio.mobad.ad.report.AdReporter;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * A GDT native (self-render) ad request with a time limit.
 */
public class NativeAdHolder {
    private final NativeUnifiedAD ad;
    private final NativeADUnifiedListener listener;
    private final LoadTimer timer = new LoadTimer();
    private int timeout;

    public NativeAdHolder(Context context, String appId, final NativeADUnifiedListener listener, AdReporter reporter, GdtAdParams params) {
        this.listener = listener;
        ad = new NativeUnifiedAD(context, params.getPosId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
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
        });
    }

    /** In milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void loadAd(int count) {
        // Armed before loadData so that an immediate answer finds the load waiting; a timeout of 0
        // or less arms none.
        timer.start(timeout, new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(LoadTimer.TIMEOUT, "gdt load timeout"));
            }
        });
        ad.loadData(count);
    }
}
