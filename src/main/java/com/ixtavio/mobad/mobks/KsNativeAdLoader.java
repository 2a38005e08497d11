/*
 * Loads a batch of Ks native ads for one position and wraps each non-null result as a
 * KsNativeAdData item for the base native-ad class. load issues an async request through an
 * AdLoader keyed by position and scene. The listener drops results after destroy, fails on an
 * empty list or VIP mode, wraps the ads, and checks the first item's price against the reporter's
 * threshold before calling notifyAdsLoaded. Every item shares the same NativeAdData built from the
 * app id.
 */
package com.ixtavio.mobad.mobks;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdDataImpl;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.base.BaseNativeAd;
import com.ixtavio.mobad.mobks.loader.AdLoader;
import com.ixtavio.mobad.mobks.loader.AdRequestKeys;
import com.ixtavio.mobad.mobks.loader.KsAdLoaderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class KsNativeAdLoader extends BaseNativeAd {
    private final KsScene scene;
    private Context appContext;
    private AdLoader loader;
    private NativeAdData adRequest;
    private String posId;
    private PrivacyInfo privacyInfo;
    private AdReporter reporter;

    public KsNativeAdLoader(Context context, String posId, long scene, String appId, NativeAdConfig nativeAdConfig, PrivacyInfo privacyInfo, AdReporter reporter) {
        super(nativeAdConfig);
        this.appContext = context.getApplicationContext();
        this.reporter = reporter;
        this.posId = posId;
        // TextUtils.isEmpty is true for null as well as "", so a missing appId becomes an empty
        // string and NativeAdDataImpl never receives null for it.
        this.adRequest = new NativeAdDataImpl(TextUtils.isEmpty(appId) ? "" : appId, "");
        this.privacyInfo = privacyInfo;
        this.scene = new KsScene.Builder(scene).build();
        // The loader is keyed like the interstitial one: position id plus the scene id as a
        // decimal string.
        this.loader = KsAdLoaderFactory.create(this.reporter, AdRequestKeys.of(this.posId, Long.toString(scene)));
    }

    @Override
    public boolean load(final String adId) {
        this.reporter.onLoadStart();
        final long startTime = SystemClock.elapsedRealtime();
        this.loader.load(this.scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtil.info("KSNativeAd", "KSNativeAd onError msg=" + msg);
                KsNativeAdLoader.this.reporter.reportLoadFail(KsNativeAdLoader.this.posId, adId, code, SystemClock.elapsedRealtime() - startTime);
                KsNativeAdLoader.this.notifyLoadError(KsErrorCodes.toAdErrorCode(code), "ks code =" + code + " msg =" + msg);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                LogUtil.info("KSNativeAd", "KSNativeAd onFeedAdLoad");
                // Results that arrive once getState() is 5 (logged as destroy) are ignored with no
                // report.
                if (KsNativeAdLoader.this.getState() == 5) {
                    LogUtil.debug("KSNativeAd", "onAdLoaded ks Native destroy");
                } else if (list == null || list.isEmpty()) {
                    KsNativeAdLoader.this.reporter.reportLoadFail(KsNativeAdLoader.this.posId, adId, 10004, SystemClock.elapsedRealtime() - startTime);
                    KsNativeAdLoader.this.notifyLoadError(10004, "ks Native load null");
                    LogUtil.debug("KSNativeAd", "ks Native load null");
                } else if (KsNativeAdLoader.this.reporter.isVipEnabled(4)) {
                    KsNativeAdLoader.this.reporter.reportLoadFail(KsNativeAdLoader.this.posId, adId, -1, SystemClock.elapsedRealtime() - startTime);
                    KsNativeAdLoader.this.reporter.reportEvent("event_vip_exercise", AdEventParams.build(KsNativeAdLoader.this.posId));
                    KsNativeAdLoader.this.notifyLoadError(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.debug("KSNativeAd", "vip is enable");
                } else {
                    List<NativeAdItem> adDatas = null;
                    if (null != list) {
                        adDatas = new ArrayList();
                        // Null entries are skipped, so [null, ad] yields one item, and a list of
                        // only nulls falls through to the 10004 failure below.
                        for (KsNativeAd baseFeedAd : list) {
                            if (null != baseFeedAd) {
                                // privacyInfo must be non-null here, because getComplianceListener is
                                // called for every item.
                                adDatas.add(new KsNativeAdData(baseFeedAd, KsNativeAdLoader.this.posId, KsNativeAdLoader.this.adRequest, adId, KsNativeAdLoader.this.privacyInfo.getComplianceListener(), KsNativeAdLoader.this.reporter));
                            }
                        }
                    }
                    if (adDatas.size() > 0) {
                        // Only the first item's price is compared: with threshold 200, items
                        // priced 150 and 400 reject the whole batch, while items priced 400 and
                        // 150 pass.
                        long threshold = KsNativeAdLoader.this.reporter.getPriceThreshold();
                        // the ads are rejected when a threshold is set and the first price is below it
                        if (threshold <= 0 || threshold <= KsNativeAdLoader.this.getListEcpm(adDatas)) {
                            KsNativeAdLoader.this.reporter.reportLoadSuccess(KsNativeAdLoader.this.posId, adId, SystemClock.elapsedRealtime() - startTime, KsNativeAdLoader.this.getListEcpm(adDatas));
                            // The items are already built and checked, so this Callable just
                            // returns true.
                            KsNativeAdLoader.this.notifyAdsLoaded(new Callable<Boolean>() {
                                @Override
                                public Boolean call() {
                                    return true;
                                }
                            }, adDatas);
                        } else {
                            Map<String, String> failReason = new HashMap();
                            failReason.put("isBiddingSucWithThreshold", String.valueOf(false));
                            KsNativeAdLoader.this.reporter.reportLoadFail(KsNativeAdLoader.this.posId, adId, -1, SystemClock.elapsedRealtime() - startTime, failReason);
                            KsNativeAdLoader.this.notifyLoadError(-1, AdErrorMessages.getMessage(-1));
                            LogUtil.debug("KSNativeAd", "price is lower than threshold");
                        }
                    } else {
                        KsNativeAdLoader.this.reporter.reportLoadFail(KsNativeAdLoader.this.posId, adId, 10004, SystemClock.elapsedRealtime() - startTime);
                        KsNativeAdLoader.this.notifyLoadError(10004, "ks Native load null");
                    }
                }
            }
        });
        // The request is reported with 4 after the load is issued; the interstitial loader uses 3
        // at the same point.
        this.reporter.reportRequest(this.appContext, this.posId, 4);
        return true;
    }

    /**
     * Returns the first item's ecpm, or 0 for a null or empty list; on success it runs twice, once
     * for the check and once for the report, so the log line appears twice.
     */
    private int getListEcpm(List<NativeAdItem> list) {
        int ecpm = 0;
        if (null != list && list.size() > 0) {
            ecpm = list.get(0).getEcpm();
        }
        LogUtil.info("KSNativeAd", "KsNativeAd ecpm:" + ecpm);
        return ecpm;
    }
}
