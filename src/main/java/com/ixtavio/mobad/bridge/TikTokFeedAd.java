/*
 * Loads native feed ads from the TikTok ad SDK and hands them to the BaseNativeAd listener
 * methods. load starts the load report and uses ConditionWaiter to wait for SDK initialisation
 * under the key built from appId and codeId, stopping early once the state is 5. It then runs
 * loadAd and reports a request of type 4. loadAd asks the SDK for three ads and wraps each
 * non-null TTFeedAd in a TtNativeAdData that shares the logo, trace id, compliance listener and
 * reporter. Each SDK outcome is reported with the time elapsed since the request and ends in
 * notifyLoadError or notifyAdsLoaded.
 */
package com.ixtavio.mobad.bridge;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;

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
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.bridge.sdk.TikTokInitChecker;
import com.ixtavio.mobad.bridge.sdk.TikTokKeyBuilder;
import com.ixtavio.mobad.common.task.ConditionWaiter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class TikTokFeedAd extends BaseNativeAd {
    private TikTokAdLoader adLoader;
    private Context appContext;
    private String appId;
    private String codeId;
    private int imageWidth;
    private int imageHeight;
    /**
     * Logo data passed to every item built from this loader's results; it is created once in the
     * constructor.
     */
    private NativeAdData adLogo;
    private PrivacyInfo privacyInfo;
    private AdReporter adReporter;

    /**
     * The parameters take imageHeight before imageWidth, while the fields and the AdSlot call use
     * width first, so callers must pass the height first.
     */
    public TikTokFeedAd(Context appContext, String appId, String codeId, TikTokAdLoader adLoader, int imageHeight, int imageWidth,
                        String appLogoUrl, NativeAdConfig adConfig, PrivacyInfo privacyInfo, AdReporter adReporter) {

        super(adConfig);
        this.appContext = appContext;
        this.adReporter = adReporter;
        this.appId = appId;
        this.codeId  = codeId;
        this.adLoader = adLoader;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // A null or empty appLogoUrl falls back to a built-in default logo address.
        this.adLogo = new NativeAdDataImpl(TextUtils.isEmpty(appLogoUrl) ? "https://assets.example/union/adlogo/tt.png" : appLogoUrl, "");
        this.privacyInfo = privacyInfo;

    }

    @Override
    public boolean load(final String traceId) {
        this.adReporter.onLoadStart();
        // isReady repeats the SDK init check on each poll, and isCancelled ends the wait once the
        // ad is destroyed (state 5).
        ConditionWaiter.waitFor(600L, 10, new ConditionWaiter.Condition() {
            @Override
            public boolean isReady() {
                return TikTokInitChecker.isInitialized(adReporter, TikTokKeyBuilder.build(appId, codeId));
            }

            @Override
            public boolean isCancelled() {
                return getState() == 5;
            }
        }, new Runnable() {

            @Override
            public void run() {

                loadAd(traceId);
                // The type 4 request report follows loadAd, so it is sent even when loadAd returns
                // early on destroy or on missing init.
                adReporter.reportRequest(appContext, appId, 4);

            }
        }, true);
        // Returns true whatever happens later; the real outcome reaches listeners through
        // notifyAdsLoaded or notifyLoadError.
        return true;
    }

    private void loadAd(final String traceId) {

        // state 5: the ad has been destroyed
        if (getState() == 5) {
            LogUtil.debug("TTNativeAd", "load but has destroy");
            return;
        }

        // The init check is repeated here; if the SDK is still not ready, the failure is reported
        // as -20001 with zero elapsed time because no SDK request was made, while listeners
        // receive -1.
        if (!TikTokInitChecker.isInitialized(adReporter, TikTokKeyBuilder.build(appId, codeId))) {
            adReporter.reportLoadFail(appId, traceId, -20001, 0L);
            notifyLoadError(-1, "tt error not init");
            return;
        }

        // Three ads are requested, deep links are allowed, and the accepted image size comes from
        // the constructor.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .setAdCount(3)
                .build();

        // Every report below measures elapsed time from here with elapsedRealtime, which is
        // monotonic and unaffected by wall-clock changes.
        final long startTime = SystemClock.elapsedRealtime();

        adLoader.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int code, String message) {
                LogUtil.debug("TTNativeAd", "TTNativeAd onError msg=" + message);
                adReporter.reportLoadFail(appId, traceId, code, SystemClock.elapsedRealtime() - startTime);
                // The report keeps the raw SDK code, while listeners receive the code after
                // TikTokErrorMapper has translated it.
                notifyLoadError(TikTokErrorMapper.mapErrorCode(code), message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                LogUtil.debug("TTNativeAd", "TTNativeAd onFeedAdLoad");
                // The VIP check runs only after the SDK has returned ads, so those ads are dropped
                // and the load is reported as failure -1 along with a VIP event.
                if (adReporter.isVipEnabled(4)){
                    adReporter.reportLoadFail(appId, traceId, -1, SystemClock.elapsedRealtime() - startTime);
                    adReporter.reportEvent("event_vip_exercise", AdEventParams.build(appId));
                    notifyLoadError(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("TTNativeAd", "vip is enable");
                    return;
                }

                // A null list leaves adItems null. Null entries are skipped, so the item list can
                // be shorter than the SDK list or empty; with no item the load fails with 10004.
                List<NativeAdItem> adItems = null;
                if (null != list) {
                    adItems = new ArrayList<NativeAdItem>();
                    for (TTFeedAd ad : list) {
                        if (null != ad) {
                            adItems.add(new TtNativeAdData(ad, appId, adLogo, traceId, privacyInfo.getComplianceListener(), adReporter));
                        }
                    }
                }
                if (null == adItems || adItems.isEmpty()) {
                    adReporter.reportLoadFail(appId, traceId, 10004, SystemClock.elapsedRealtime() - startTime);
                    notifyLoadError(10004, "tt Native load null");
                    return;
                }
                // A threshold of zero or less turns the price check off.
                long threshold = adReporter.getPriceThreshold();
                // Only the first item's price is compared with the threshold. For example, with
                // threshold 200 and a first price of 150, the load fails even if a later item pays
                // 400.
                if (threshold > 0 && threshold > getFirstPrice(adItems)) {

                    Map<String, String> extras = new HashMap<String, String>();
                    // This flag marks the failure as a threshold rejection in the failure report.
                    extras.put("isBiddingSucWithThreshold", String.valueOf(false));
                    adReporter.reportLoadFail(appId, traceId, -1, SystemClock.elapsedRealtime() - startTime, extras);
                    notifyLoadError(-1, AdErrorMessages.getMessage(-1));
                    LogUtil.info("TTNativeAd", "price is lower than threshold");
                } else {
                    // The success report carries the first item's price, the same value the
                    // threshold check used.
                    adReporter.reportLoadSuccess(appId, traceId, SystemClock.elapsedRealtime() - startTime, getFirstPrice(adItems));
                    // The Callable always answers true, so nothing here holds back delivery of the
                    // items.
                    notifyAdsLoaded(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return true;
                        }
                    }, adItems);
                }
            }
        });
    }

    /**
     * Returns the first item's eCPM, or 0 for a null or empty list; loadAd calls it only once the
     * list is known to be non-empty.
     */
    private int getFirstPrice(List<NativeAdItem> adDataList) {
        int price = 0;
        if (null != adDataList  && adDataList.size() > 0) {
            price = adDataList.get(0).getEcpm();
        }
        return price;
    }

    @Override
    public void release() {
        // Drops the loader reference after the base class has released its own state.
        super.release();
        this.adLoader = null;
    }

}
