/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.AdInventory;
import com.qq.e.comm.StandInAdView;

/** One express ad: render() draws it and reports the result; then exposure, clicks and close follow. */
public class NativeExpressADView extends StandInAdView {
    private final AdInventory.Ad source;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed;

    NativeExpressADView(Context context, AdInventory.Ad ad, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.source = ad;
        this.ad = ad;
        this.listener = listener;
    }

    public void render() {
        final NativeExpressADView view = this;
        AdInventory.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (source.renderFails) {
                    listener.onRenderFail(view);
                    return;
                }
                show(source, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onADExposure(view);
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked(view);
                        // Every click also reports leaving the app in this stub, while the SDK
                        // reports that only when the click opens another app or page.
                        listener.onADLeftApplication(view);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed(view);
                    }
                });
                listener.onRenderSuccess(view);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        clear();
    }
}
