/*
 * Wraps one TikTok banner express ad in a FrameLayout that getView hands out. loadAd stores the
 * bid token and triggers a PeriodicTask; that task's onRun callback is what calls loadBanner.
 * loadBanner checks SDK init, sizes the slot from adWidth and an aspect ratio, requests one ad and
 * renders it. Each outcome goes both to the task's RenderRequest and to the holder listener. On
 * render success the ad becomes the current expressAd, which the ecpm and bidding calls read, and
 * its view replaces the container's content.
 */
package com.ixtavio.mobad.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.banner.AdSizeInfo;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.bridge.sdk.TikTokInitChecker;
import com.ixtavio.mobad.bridge.sdk.TikTokKeyBuilder;
import com.ixtavio.mobad.common.util.PeriodicTask;

import java.util.List;

public class TTBannerAd2 implements BannerAdApi {

    private static final String TAG = "TTSmallBanner";

    /**
     * Needed for the dislike callback on each loaded ad; destroy clears it.
     */
    private Activity activity;
    private Context appContext;
    private String placementId;
    private int adWidth;

    /**
     * Lives as long as this object; each successful render swaps its child view, so callers can
     * keep the reference from getView.
     */
    private FrameLayout container;
    private BannerAdHolder.Listener listener;
    private String codeId;
    private TikTokAdLoader adLoader;
    /**
     * The last ad that rendered successfully: null before the first render and after destroy.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Starts empty, so a load run before loadAd sends an empty token to the listener.
     */
    private String bidToken = "";
    private boolean autoSlide;
    private PeriodicTask loader;
    private com.ixtavio.mobad.ad.report.AdReporter reporter;

    public TTBannerAd2(Activity activity, String placementId, int adWidth, AdSizeInfo adSizeInfo,
                      String codeId, TikTokAdLoader adLoader, boolean autoSlide,
                      BannerAdHolder.Listener listener,
                      com.ixtavio.mobad.ad.report.AdReporter reporter) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        this.placementId = placementId;
        this.adWidth = adWidth;
        this.codeId = codeId;
        this.adLoader = adLoader;
        this.autoSlide = autoSlide;
        container = new FrameLayout(appContext);
        // onRun reads the bidToken field when it runs, so each run uses the token from the latest
        // loadAd; adSizeInfo is captured once, here.
        loader = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public void onRun(PeriodicTask.RenderRequest request) {
                loadBanner(request, adSizeInfo, bidToken);
            }
        });
        this.reporter = reporter;
    }

    @Override
    public void onBiddingLoss(int width) {
        // Only the width changes; the height is derived from it in loadBanner, so the new size
        // applies from the next load on.
        adWidth = width;
    }

    @Override
    public void loadAd(String bidToken, long timeout) {
        this.bidToken = bidToken;
        loader.trigger();
    }

    private void loadBanner(final PeriodicTask.RenderRequest request, AdSizeInfo adSizeInfo, final String bidToken) {
        // When the SDK is not ready, no request is sent and only the listener hears of the
        // failure; the RenderRequest is not told.
        if (!TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(placementId, codeId))) {
            listener.onLoadFailed(placementId, bidToken, -20001, -1, 0L, "tt error not init");
            return;
        }
        final int expImageWidth = adWidth;
        // Height is width divided by the aspect ratio: with adWidth 320 and a 640x100 size info
        // the ratio is 6.4, so the height is 50.
        final int expImageHeight = Math.round(adWidth / calcRatio(adSizeInfo));
        // Asks for exactly one ad, so only ads.get(0) is used below.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expImageWidth, expImageHeight)
                .setAdCount(1)
                .setImageAcceptedSize(600, 100)
                .build();

        // Baseline for every elapsed time reported by this load's callbacks, including render
        // success or failure.
        final long dataStart = SystemClock.elapsedRealtime();
        adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.debug(TAG, "TTBannerAd onError msg=" + msg);
                request.onFail();
                listener.onLoadFailed(placementId, bidToken, code, TikTokErrorMapper.mapErrorCode(code), SystemClock.elapsedRealtime() - dataStart, "tt, error:" + code + ",msg:"+ msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                LogUtil.debug(TAG, "TTBannerAd onNativeExpressAdLoad");
                // An ad that arrives after the listener is destroyed counts as a failure and is
                // never rendered.
                if (listener.isDestroyed()) {
                    listener.onLoadFailed(placementId, bidToken, -20000, -20000, SystemClock.elapsedRealtime() - dataStart, "tt banner has destroy");
                    request.onFail();
                    return;
                }

                if (null == ads || ads.size() <= 0) {
                    request.onFail();
                    listener.onLoadFailed(placementId, bidToken, -20000, -1, SystemClock.elapsedRealtime() - dataStart, "tt banner load null");
                    return;
                }

                final TTNativeExpressAd expressAd = ads.get(0);
                if (null == expressAd) {
                    request.onFail();
                    listener.onLoadFailed(placementId, bidToken, -20000, -1, SystemClock.elapsedRealtime() - dataStart, "tt banner load null");
                    return;
                }

                if (autoSlide) {
                    // 30 * 1000 = 30000 ms between slides.
                    expressAd.setSlideIntervalTime(30 * 1000);
                }

                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.debug(TAG, "TTBannerAd onAdClicked");
                        listener.onClick(placementId, bidToken, TikTokClickTypeMapper.mapInteractionType(type));
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.debug(TAG, "TTBannerAd onAdShow");
                        listener.onShow(placementId, bidToken);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.debug(TAG, "TTBannerAd onRenderFail");
                        request.onFail();
                        listener.onLoadFailed(placementId, bidToken, code, TikTokErrorMapper.mapErrorCode(code), SystemClock.elapsedRealtime() - dataStart, "tt, render error:" + code + ",msg:"+ msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.debug(TAG, "TTBannerAd onRenderSuccess");
                        // Success is reported before the destroyed check, so it is reported even
                        // when the view is not attached.
                        request.onSuccess();
                        listener.onLoadSuccess(placementId, bidToken, SystemClock.elapsedRealtime() - dataStart);

                        // Runs before the destroyed check: the new ad always becomes current, and
                        // the previous ad is destroyed.
                        replaceAd(expressAd);
                        if (listener.isDestroyed()) {
                            return;
                        }
                        // Clears the previous ad's view so the container holds one banner at a
                        // time.
                        if (container.getChildCount() > 0) {
                            container.removeAllViews();
                        }
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        container.addView(view, rlp);
                    }
                });

                expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        LogUtil.debug(TAG, "TTBannerAd onSelected");
                        if (listener.isDestroyed()) {
                            return;
                        }
                        listener.onClose(placementId, bidToken);
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.debug(TAG, "TTBannerAd onCancel");
                    }
                });
                // The interaction listener is set above before this call, so render results reach
                // the onRenderSuccess and onRenderFail handlers.
                expressAd.render();
            }
        });
    }

    /**
     * Falls back to 6 when the info is null or has a non-positive side; with adWidth 360 that
     * gives a height of 60.
     */
    private float calcRatio(AdSizeInfo adSizeInfo) {
        if(adSizeInfo != null && adSizeInfo.height > 0 && adSizeInfo.width > 0){
            return (float)adSizeInfo.width / adSizeInfo.height;
        } else {
            return 6;
        }
    }

    /**
     * Destroys the ad being replaced, so only one SDK ad object stays alive for this banner.
     */
    private void replaceAd(TTNativeExpressAd newAd) {
        if (null != expressAd) {
            expressAd.destroy();
        }
        expressAd = newAd;
    }

    @Override
    public int getEcpm() {
        // Reads the price of the current rendered ad, not of one still loading.
        return TikTokBiddingUtils.getPrice(expressAd);
    }

    @Override
    public void sendBiddingResult(int win, String secPriceCur, int secPrice) {
        TikTokBiddingUtils.sendLoss(expressAd, win);
    }

    @Override
    public void sendBiddingWin(int price) {
        TikTokBiddingUtils.sendWin(expressAd);
    }

    @Override
    public void destroy() {
        // Releases the current ad and the activity reference; the container and its views are left
        // as they are.
        if (null != expressAd) {
            expressAd.destroy();
        }
        expressAd = null;
        activity = null;
    }

    @Override
    public View getView() {
        return container;
    }
}
