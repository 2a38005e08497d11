/*
 * Loads template ads from the com.qq.e SDK and hands them to BaseNativeLoader listeners. loadAd
 * creates a single loader once and reuses it; its listener checks the reporter's flag for 4 and a
 * price threshold, then wraps each SDK view in a TemplateAdView and records it in viewMap. Later
 * render, exposure, click and close callbacks use viewMap to turn an SDK view back into the item
 * the caller holds. The clicked, exposed and ecpm fields belong to the loader, so all items of one
 * load share them. destroy clears viewMap and drops the loader, so the next loadAd builds a new
 * one.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.base.BaseNativeAd;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.AdRenderFailure;
import com.ixtavio.mobad.ad.nativead.SizeInfo;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.banner.holder.GdtAdParams;
import com.ixtavio.mobad.banner.request.GdtTemplateLoader;
import com.ixtavio.mobad.common.util.ViewUtil;
import com.ixtavio.mobad.loader.BaseNativeLoader;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 优量汇原生模板广告
 *
 */
public class GdtNativeTemplateAd extends BaseNativeLoader {
    /**
     * Application context, kept so the loader and screen-width lookups do not hold the caller's
     * context.
     */
    private Context appContext;
    private GdtTemplateLoader nativeExpressLoader;
    private ADSize adSize;
    /**
     * Not read anywhere in this class.
     */
    private final int mode = 1;
    private String slotId;
    private String sourceId;
    private String tagId;
    /**
     * Shared by every item of this loader: the first click report is marked true, and renderAds
     * resets it through the callable passed in onADLoaded.
     */
    private volatile boolean clicked = false;
    private volatile boolean exposed = false;
    private AdReporter trackReporter;
    private long loadStartTime;
    /**
     * Reset to 0 on each loadAd; any TemplateAdView's setExposureEcpm overwrites it, and every
     * show report sends the current value.
     */
    private int ecpm;
    private AdLoadListener loadListener;
    /**
     * Keyed by SDK view identity. Entries are added in onADLoaded and removed in onADClosed and in
     * TemplateAdView.destroy.
     */
    private Map<NativeExpressADView, TemplateAdItem> viewMap = new ConcurrentHashMap<>();
    private String token;

    public GdtNativeTemplateAd(Context context, SizeInfo sizeInfo, String slotId, String posId, String sourceTag, AdLoadListener callback, AdReporter trackReporter) {
        super(callback);
        this.appContext = context.getApplicationContext();
        this.trackReporter = trackReporter;
        // The slotId field takes the posId argument and is the slot sent with every report; tagId
        // takes the slotId argument.
        this.slotId = posId;
        this.sourceId = sourceTag;
        this.tagId = slotId;
        this.loadListener = callback;
        // 宽为0时使用满宽，高为0时使用自适应高度，其余情况均为0
        int width = 0;
        // Example: a SizeInfo of width 0 and height 250 gives ADSize(-1, 0). A null SizeInfo gives
        // ADSize(0, 0).
        int height = 0;
        if (null != sizeInfo) {
            if (0 == sizeInfo.width) {
                width = -1;
            }
            if (0 == sizeInfo.height) {
                height = -2;
            }
        }
        this.adSize = new ADSize(width, height);
    }

    @Override
    public boolean loadAd(final String token) {
        // Stored before the request because the listener reads GdtNativeTemplateAd.this.token at
        // callback time, so reports carry the token of the most recent loadAd.
        this.token = token;
        trackReporter.onLoadStart();
        GdtReportHelper.init(trackReporter);
        ecpm = 0;
        // The loader and its listener are built only on the first call, and the 300 timeout is set
        // only then. Later calls reuse both until destroy sets the loader to null.
        if (null == nativeExpressLoader) {
            nativeExpressLoader = new GdtTemplateLoader(appContext, adSize, sourceId, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADLoaded");
                    // A null or empty list notifies failure only when a load listener exists, and
                    // it sends no load-fail report.
                    if (null != list && list.size() > 0) {
                        //互斥处理
                        if (trackReporter.isVipEnabled(4)) {
                            trackReporter.reportLoadFail(slotId, GdtNativeTemplateAd.this.token, -1, SystemClock.elapsedRealtime() - loadStartTime);
                            trackReporter.reportEvent("event_vip_exercise", AdEventParams.build(slotId));
                            notifyFailed(-1, AdErrorMessages.getMessage(-1));
                            LogUtil.info("GDTNativeTempletAd", "vip is enable");
                            return;
                        }

                        List<TemplateAdItem> gdtTemplateList = new ArrayList<>();
                        for (NativeExpressADView nativeExpressADView : list) {
                            // Null entries are skipped. Each wrapper is registered in viewMap
                            // before it is added to the list, so render callbacks can already find
                            // it.
                            if (null != nativeExpressADView) {
                                TemplateAdView templateAdView = new TemplateAdView(nativeExpressADView);
                                viewMap.put(nativeExpressADView, templateAdView);
                                gdtTemplateList.add(templateAdView);
                            }
                        }

                        // Only the first ad's price is checked. With threshold 50 and price 30 the load
                        // fails with isBiddingSucWithThreshold=false; equal values pass, and a
                        // threshold of 0 or less skips the check.
                        int price = getFirstEcpm(gdtTemplateList);
                        //竞价使用，决策价格阀值
                        long threshold = trackReporter.getPriceThreshold();
                        if (threshold > 0 && threshold > price) {
                            Map<String, String> priceMap = new HashMap<>();
                            priceMap.put("isBiddingSucWithThreshold", String.valueOf(false));

                            trackReporter.reportLoadFail(slotId, GdtNativeTemplateAd.this.token, -1, SystemClock.elapsedRealtime() - loadStartTime, priceMap);
                            notifyFailed(-1, AdErrorMessages.getMessage(-1));
                            LogUtil.info("GDTNativeTempletAd", "price is lower than threshold");
                            // The refused ads are never handed out, so their views go now.
                            for (TemplateAdItem item : gdtTemplateList) {
                                item.destroy();
                            }
                            return;
                        }
                        // The reported price is the first ad's eCPM from getFirstEcpm, or 0 for an
                        // empty list.
                        trackReporter.reportLoadSuccess(slotId, GdtNativeTemplateAd.this.token, SystemClock.elapsedRealtime() - loadStartTime, price);

                        // The callable resets the shared clicked flag for the newly loaded batch.
                        renderAds(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                clicked = false;
                                return true;
                            }
                        }, gdtTemplateList);
                    } else if (null != loadListener) {
                        notifyFailed(-1, "-1" + "," + "gdt interaction load empty");
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onRenderFail");
                    // Events arriving while getState() returns 5 are ignored; the same guard opens
                    // the other render, exposure, click and close handlers.
                    if (getState() == 5) {
                        return;
                    }
                    if (null == loadListener) {
                        return;
                    }
                    TemplateAdItem templateAdItem = null;
                    if (null != nativeExpressADView) {
                        // Views not in viewMap, or a null view, give a null item, which is still
                        // passed to the notify call.
                        templateAdItem = viewMap.get(nativeExpressADView);
                    }
                    notifyRenderFail(new AdRenderFailure(-1, "gdt,On Render Fail"), templateAdItem);
                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onRenderSuccess");
                    if (getState() == 5) {
                        return;
                    }
                    if (null == loadListener) {
                        return;
                    }
                    TemplateAdItem templateAdItem = null;
                    if (null != nativeExpressADView) {
                        templateAdItem = viewMap.get(nativeExpressADView);
                    }
                    notifyRenderSuccess(templateAdItem);
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADExposure");
                    if (getState() == 5) {
                        return;
                    }
                    // The show is reported even without a load listener. !exposed is true only for
                    // the first exposure across all items of this loader, since exposed is never
                    // reset.
                    trackReporter.reportShow(slotId, GdtNativeTemplateAd.this.token, !exposed, ecpm, AdErrorUtil.getViewInfo(nativeExpressADView));
                    exposed = true;
                    if (null == loadListener) {
                        return;
                    }
                    TemplateAdItem templateAdItem = null;
                    if (null != nativeExpressADView) {
                        templateAdItem = viewMap.get(nativeExpressADView);
                    }
                    notifyExposure(templateAdItem);
                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADClicked");
                    if (getState() == 5) {
                        return;
                    }

                    // Click reports work like shows, but clicked is reset on each successful load,
                    // so each batch gets its own first-click mark.
                    trackReporter.reportClick(slotId, GdtNativeTemplateAd.this.token, "", !clicked, ViewUtil.getClickInfo(nativeExpressADView), AdErrorUtil.getViewInfo(nativeExpressADView));
                    clicked = true;
                    if (null == loadListener) {
                        return;
                    }
                    TemplateAdItem templateAdItem = null;
                    if (null != nativeExpressADView) {
                        templateAdItem = viewMap.get(nativeExpressADView);
                    }
                    notifyClick(templateAdItem);
                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADClosed");
                    if (getState() == 5) {
                        return;
                    }
                    trackReporter.reportClose(slotId, GdtNativeTemplateAd.this.token);
                    if (null == loadListener) {
                        return;
                    }
                    TemplateAdItem templateAdItem = null;
                    if (null != nativeExpressADView) {
                        templateAdItem = viewMap.get(nativeExpressADView);
                        // The closed view is removed from viewMap, so later callbacks for it find
                        // no item.
                        viewMap.remove(nativeExpressADView);
                    }
                    notifyClosed(templateAdItem);
                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onADLeftApplication");
                }

                @Override
                public void onNoAD(AdError adError) {
                    LogUtil.debug("GDTNativeTempletAd", "GDTNativeTemplateAd onNoAD");
                    // The SDK error code is sent both as the failure code and inside the error
                    // extension built by AdErrorUtil.
                    trackReporter.reportLoadFail(slotId, GdtNativeTemplateAd.this.token, adError.getErrorCode(),
                            SystemClock.elapsedRealtime() - loadStartTime,
                            AdErrorUtil.createErrorExt(adError.getErrorCode(), adError.getErrorMsg()));
                    notifyFailed(adError.getErrorCode(), "gdt,code:" + adError.getErrorCode() + ",msg:" + adError.getErrorMsg());
                }
            }, trackReporter, GdtAdParams.create(slotId, sourceId));
            nativeExpressLoader.setTimeout(300);
        }
        // Set just before the request so every load-success and load-fail report measures elapsed
        // time from here.
        loadStartTime = SystemClock.elapsedRealtime();
        nativeExpressLoader.loadAd(1);
        trackReporter.reportRequest(appContext, slotId, 4);

        return true;
    }

    /**
     * 获取列表中第一个广告的价格
     */
    private int getFirstEcpm(List<TemplateAdItem> gdtTemplateList) {
        // Returns 0 for a null or empty list, which fails any positive threshold.
        if (null != gdtTemplateList && gdtTemplateList.size() > 0) {
            return gdtTemplateList.get(0).getPrice();
        }
        return 0;
    }

    /**
     * gdt广告简单封装类
     */
    private class TemplateAdView extends BaseNativeAd implements TemplateAdItem {
        /**
         * White-backed wrapper that holds the SDK view at full size and is what getView returns.
         */
        private FrameLayout container;
        private NativeExpressADView expressView;
        private Object tag;

        public TemplateAdView(NativeExpressADView expressADView) {
            container = new TemplateContainer(expressADView.getContext(), buildSize());
            this.expressView = expressADView;
            expressView.setBackgroundColor((Color.WHITE));
            container.addView(expressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        /**
         * Screen width by 60% of it: a width of 1080 gives a 1080 by 648 container.
         */
        private TemplateContainer.Size buildSize() {
            int width = ScreenUtil.getScreenWidth(appContext);
            return new TemplateContainer.Size(width, (int) (width * 0.6F));
        }

        @Override
        public View getView() {
            if (null != container) {
                return container;
            }
            return null;
        }

        @Override
        public void render() {
            if (null != this.expressView) {
                expressView.render();
            }
        }

        /**
         * Removes the SDK view from its container, destroys it, and drops its viewMap entry so
         * later callbacks for it find no item.
         */
        @Override
        public void destroy() {
            if (null != this.expressView) {
                container.removeAllViews();
                expressView.destroy();
                viewMap.remove(this.expressView);
            }
        }

        @Override
        public void setData(Object data) {
            tag = data;
        }

        @Override
        public Object getData() {
            return tag;
        }

        @Override
        public String getAdTag() {
            return null;
        }

        @Override
        public int getPrice() {
            // Pricing and bid notices use the wrapped SDK view; without it the price is 0 and the
            // notices are skipped.
            if (null == expressView) {
                return 0;
            }
            return expressView.getECPM();
        }

        @Override
        public void reportWin(int price) {
            if (null == expressView) {
                return;
            }
            PriceUtil.notifyWin(expressView);
        }

        @Override
        public void reportLoss(int winPrice, String lossReason, int adId) {
            if (null == expressView) {
                return;
            }
            PriceUtil.notifyLoss(winPrice, expressView);
        }

        @Override
        public void setExposureEcpm(int price) {
            // Writes the loader-wide ecpm used by every later show report, whichever item it came
            // from.
            ecpm = price;
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first; then the view mappings are cleared and the loader dropped, so
        // the next loadAd creates a new loader and listener.
        super.destroy();
        if (null != viewMap) {
            viewMap.clear();
        }
        nativeExpressLoader = null;
    }
}
