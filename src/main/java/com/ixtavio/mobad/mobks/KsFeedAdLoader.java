/*
 * Requests ks SDK feed ads for one position and turns them into KsFeedAdData items. The
 * constructor fixes the request scene from the ad type and size. It also gets an AdLoader from
 * KsAdLoaderFactory, keyed by position and type. loadAd() starts the request and returns at once.
 * The SDK callback then reports the outcome with the time since the request began, and either
 * calls notifyFailed or hands the wrapped items to renderAds. The items it creates hold this
 * loader and report render, click, exposure and close back through it.
 */
package com.ixtavio.mobad.mobks;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.SizeInfo;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.loader.BaseNativeLoader;
import com.ixtavio.mobad.mobks.loader.AdLoader;
import com.ixtavio.mobad.mobks.loader.KsAdLoaderFactory;
import com.ixtavio.mobad.mobks.loader.AdRequestKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * @Description: ks 信息流广告加载类
 */
public class KsFeedAdLoader extends BaseNativeLoader {

    private final static String TAG = "ks_KSNativeFixedAd";

    private Context appContext;
    private String posId;
    private AdReporter adReporter;
    private KsScene scene;
    private AdLoader loader;

    public KsFeedAdLoader(Context ctx, String posId, long adType, SizeInfo adSize, AdLoadListener adConfig, AdReporter adReporter) {
        super(adConfig);
        appContext = ctx.getApplicationContext();
        this.adReporter = adReporter;
        this.posId = posId;
        scene = new KsScene.Builder(adType).width(adSize.width).height(adSize.height).build();
        // The same ad type goes into the scene as a number and into the request key as its decimal
        // string.
        loader = KsAdLoaderFactory.create(this.adReporter, AdRequestKeys.of(this.posId, Long.toString(adType)));
    }

    @Override
    public boolean loadAd(final String requestId) {
        adReporter.onLoadStart();
        // elapsedRealtime is monotonic, so wall clock changes do not shift the load durations
        // reported below.
        final long startT = SystemClock.elapsedRealtime();
        loader.loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.info(TAG, "KSNativeAd onError msg=" + msg);
                adReporter.reportLoadFail(posId, requestId, code, SystemClock.elapsedRealtime() - startT);
                // The raw SDK code goes to the report, while the listener gets the code mapped
                // through KsErrorCodes.
                notifyFailed(KsErrorCodes.toAdErrorCode(code), "ks code =" + code + " msg =" + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> ads) {
                // When getState() returns 5, the loaded ads are dropped with no report and no
                // notification.
                if (getState() == 5) {
                    LogUtil.debug(TAG, "onAdLoaded ks Native destroy");
                    return;
                }
                if (null == ads || ads.isEmpty()) {
                    adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startT);
                    notifyFailed(10004, "ks NativeFixed load null");
                    LogUtil.debug(TAG, "ks Native load null");
                    return;
                }
                // This check runs only after ads have arrived. When it holds, the ads are
                // discarded and the load fails with code -1, and a separate event is reported.
                if (adReporter.isVipEnabled(4)) {
                    adReporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - startT);
                    adReporter.reportEvent("event_vip_exercise", AdEventParams.build(posId));
                    notifyFailed(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug(TAG, "vip is enable");
                    return;
                }
                List<TemplateAdItem> list = new ArrayList<>();
                for (KsFeedAd ad : ads) {
                    // Null entries are skipped. Each kept ad gets a muted video config with
                    // autoplay type 1 before it is wrapped.
                    if (ad != null) {
                        ad.setVideoPlayConfig(new KsAdVideoPlayConfig.Builder().videoSoundEnable(false).videoAutoPlayType(1).build());
                        list.add(new KsFeedAdData(appContext, posId, requestId, ad, KsFeedAdLoader.this, adReporter));
                    }
                }

                // The list is empty only if every returned entry was null; that case fails with
                // 10004, the same as an empty response.
                if (list.size() > 0) {
                    long bidEcpmFilterMin = adReporter.getPriceThreshold();
                    // A threshold of 0 or less turns the filter off. With a threshold of 500 and a
                    // first item priced 300, the load fails. At a price of 500 it passes, because
                    // the test is strictly greater.
                    if (bidEcpmFilterMin > 0 && bidEcpmFilterMin > getTopEcpm(list)) { // 价格比上游低, 过滤掉广告
                        Map<String, String> optionMap = new HashMap<String, String>();
                        optionMap.put("isBiddingSucWithThreshold", String.valueOf(false));
                        adReporter.reportLoadFail(posId, requestId, -1, SystemClock.elapsedRealtime() - startT, optionMap);
                        notifyFailed(-1, AdErrorMessages.getMessage(-1));
                        LogUtil.debug(TAG, "price is lower than threshold");
                        return;
                    }
                    adReporter.reportLoadSuccess(posId, requestId, SystemClock.elapsedRealtime() - startT, getTopEcpm(list));
                    // The condition handed to renderAds returns true in every case.
                    renderAds(new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return true;
                        }
                    }, list);
                } else {
                    adReporter.reportLoadFail(posId, requestId, 10004, SystemClock.elapsedRealtime() - startT);
                    notifyFailed(10004, "ks NativeFixed load null");
                }
            }
        });
        adReporter.reportRequest(appContext, posId, 4);
        // Returns true whatever the outcome; results arrive only through the notify calls in the
        // callback.
        return true;
    }

    /**
     * Reads the price of the first item only, not a maximum over the list; a null or empty list
     * gives 0.
     */
    private int getTopEcpm(List<TemplateAdItem> list) {
        int topEcpm = 0;
        if (null != list && list.size() > 0) {
            topEcpm = list.get(0).getPrice();
        }
        LogUtil.info(TAG, "KsFeedAd ecpm:" + topEcpm);
        return topEcpm;
    }
}
