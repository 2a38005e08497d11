/*
 * Wraps a GDT UnifiedInterstitialAD behind an inner listener that forwards events to the caller's
 * listener and filters load answers through a LoadTimer. load arms the timer with the timeout set
 * beforehand and starts the GDT load. Whichever comes first, GDT's answer or the time-out, reaches
 * the caller, and the other is dropped. Open, exposure, click, leave-app and close pass through
 * unfiltered, and loadBidding takes the same path as load.
 */
package com.ixtavio.mobad.banner.holder;

import android.app.Activity;

import com.ixtavio.mobad.ad.report.AdReporter;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * A GDT interstitial with a load time limit. GDT loads bidding and plain interstitials alike;
 * a bidding one is shown at the price it won with.
 */
public class InterstitialAdHolder {
    private final UnifiedInterstitialAD ad;
    private final UnifiedInterstitialADListener listener;
    private final LoadTimer timer = new LoadTimer();
    /**
     * Zero, the default, arms no time-out.
     */
    private int timeout;
    /** False once a load timed out, so its late answers are dropped. */
    private volatile boolean live;

    public InterstitialAdHolder(Activity activity, String appId, final UnifiedInterstitialADListener listener, AdReporter reporter, GdtAdParams params) {
        this.listener = listener;
        ad = new UnifiedInterstitialAD(activity, params.getPosId(), new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // answer is false if the time-out already fired, for example a 3000 ms limit with
                // the ad arriving at 3200 ms. The ad is then dropped, and live stays false, so its
                // later cache and render events are ignored too.
                live = timer.answer();
                if (live) {
                    listener.onADReceive();
                }
            }

            @Override
            public void onVideoCached() {
                if (live) {
                    listener.onVideoCached();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                // A late no-ad is dropped, because the time-out already reported onNoAD with
                // LoadTimer.TIMEOUT.
                if (timer.answer()) {
                    listener.onNoAD(error);
                }
            }

            @Override
            public void onADOpened() {
                listener.onADOpened();
            }

            @Override
            public void onADExposure() {
                listener.onADExposure();
            }

            @Override
            public void onADClicked() {
                listener.onADClicked();
            }

            @Override
            public void onADLeftApplication() {
                listener.onADLeftApplication();
            }

            @Override
            public void onADClosed() {
                listener.onADClosed();
            }

            @Override
            public void onRenderSuccess() {
                if (live) {
                    listener.onRenderSuccess();
                }
            }

            @Override
            public void onRenderFail() {
                if (live) {
                    listener.onRenderFail();
                }
            }
        });
    }

    /** In milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void load() {
        // Reset before loading, so that cache and render events stay blocked until the new ad is
        // received in time.
        live = false;
        timer.start(timeout, new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper, and only when no answer came first.
                listener.onNoAD(new AdError(LoadTimer.TIMEOUT, "gdt load timeout"));
            }
        });
        ad.loadAD();
    }

    public void loadBidding() {
        load();
    }

    public void show(Activity activity) {
        ad.show(activity);
    }

    /** Shows the ad at the price it won the bidding with. */
    public void showBidding(Activity activity) {
        // Sets the bid price to GDT's own eCPM for this ad before showing it.
        ad.setBidECPM(ad.getECPM());
        ad.show(activity);
    }

    public void close() {
        ad.close();
    }

    public void destroy() {
        ad.destroy();
    }

    public UnifiedInterstitialAD getAd() {
        return ad;
    }
}
