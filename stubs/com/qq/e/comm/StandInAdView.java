/*
 * Stand-in for the Tencent GDT (YLH) ad SDK (see AdInventory): the view its ads draw themselves in.
 */
package com.qq.e.comm;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.IBidding;

/**
 * Shows an ad's title, reports the first attach to a window as its exposure, a tap as a click,
 * and a tap on its close mark (content description "close") as a close.
 */
public class StandInAdView extends FrameLayout implements IBidding {

    protected AdInventory.Ad ad;
    private Runnable onExposure;

    public StandInAdView(Context context) {
        super(context);
    }

    /** Draws ad; each of the runnables may be null. */
    protected void show(AdInventory.Ad ad, Runnable onExposure, final Runnable onClick, final Runnable onClose) {
        this.ad = ad;
        this.onExposure = onExposure;
        removeAllViews();
        TextView title = new TextView(getContext());
        title.setText(ad.title);
        addView(title);
        TextView close = new TextView(getContext());
        close.setText("x");
        close.setContentDescription("close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onClose) {
                    onClose.run();
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onClick) {
                    onClick.run();
                }
            }
        });
        if (isAttachedToWindow()) {
            exposeLater();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        exposeLater();
    }

    private void exposeLater() {
        final Runnable task = onExposure;
        onExposure = null;
        if (null != task) {
            AdInventory.post(task);
        }
    }

    /** Stops every later event. */
    protected void clear() {
        onExposure = null;
        setOnClickListener(null);
        removeAllViews();
    }

    @Override
    public int getECPM() {
        return null == ad ? 0 : ad.ecpm;
    }

    @Override
    public void setBidECPM(int price) {
        if (null != ad) {
            ad.bidEcpm = price;
        }
    }

    @Override
    public void sendWinNotification(int price) {
        if (null != ad) {
            ad.winPrice = price;
        }
    }

    @Override
    public void sendLossNotification(int price, int reason, String adnId) {
        if (null != ad) {
            ad.lossPrice = price;
        }
    }
}
