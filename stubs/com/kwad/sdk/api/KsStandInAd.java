/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwad.sdk.api.model.AdExposureFailedReason;

/**
 * What every stand-in ad shares: its price, the bidding notices it is given, and its views. A
 * view reports its first time on a window as the show, a tap as a click and its close mark as a
 * close.
 */
public abstract class KsStandInAd {
    protected final KsAdInventory.Ad ad;

    KsStandInAd(KsAdInventory.Ad ad) {
        this.ad = ad;
    }

    public int getECPM() {
        return ad.ecpm;
    }

    public void setBidEcpm(int ecpm, int winPrice) {
        ad.winPrice = winPrice;
    }

    public void reportAdExposureFailed(int status, AdExposureFailedReason reason) {
        ad.exposureFailedStatus = status;
        ad.lossPrice = null == reason ? -1 : reason.winEcpm;
    }

    View adView(Context context, Runnable onShow, Runnable onClick, Runnable onClose) {
        FrameLayout view = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText(ad.appName + " " + ad.description);
        view.addView(text);
        TextView close = new TextView(context);
        close.setText("×");
        close.setContentDescription("close");
        view.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END));
        view.setOnClickListener(v -> onClick.run());
        close.setOnClickListener(v -> onClose.run());
        onShown(view, onShow);
        return view;
    }

    /** Runs onShow once, later, when the view is (or first comes) on a window. */
    static void onShown(View view, Runnable onShow) {
        if (view.isAttachedToWindow()) {
            KsAdInventory.post(onShow);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                KsAdInventory.post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * The SDK's player page over the activity: the video starts once it is on screen and ends
     * after the ad's duration, or fails with the ad's video error; a tap is a click and the close
     * mark closes the page.
     */
    void showPage(Activity activity, Page page) {
        boolean[] ended = {false};
        View[] view = new View[1];
        view[0] = adView(activity, () -> {
            page.onStart();
            KsAdInventory.postDelayed(() -> {
                if (ended[0] || !view[0].isAttachedToWindow()) {
                    return;
                }
                ended[0] = true;
                if (0 != ad.videoErrorCode) {
                    page.onError(ad.videoErrorCode);
                } else {
                    page.onEnd();
                }
            }, ad.videoDuration * 1000L);
        }, page::onClick, () -> {
            ((ViewGroup) view[0].getParent()).removeView(view[0]);
            page.onClose(ended[0]);
        });
        activity.addContentView(view[0], new ViewGroup.LayoutParams(-1, -1));
    }

    interface Page {
        void onStart();

        void onClick();

        void onEnd();

        void onError(int code);

        /** ended: the video played to its end (or failed) before the page closed. */
        void onClose(boolean ended);
    }
}
