/*
 * Adapts GDT unified native ads to BaseNativeAd, acting as its own NativeADUnifiedListener. The
 * constructor builds a NativeAdHolder with this object as listener and wraps advertData in one
 * NativeAdDataImpl shared by every item. load records the token and start time and asks the holder
 * for ads; onADLoaded or onNoAD answer. A loaded list passes a VIP check, is wrapped in
 * GdtNativeAdvanceData items, is checked against the price threshold by its first item's eCPM, and
 * goes to notifyAdsLoaded.
 */
package com.ixtavio.mobad.banner;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeAdData;
import com.ixtavio.mobad.ad.nativead.NativeAdDataImpl;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.banner.event.AdEventParams;
import com.ixtavio.mobad.banner.holder.GdtAdParams;
import com.ixtavio.mobad.banner.holder.NativeAdHolder;
import com.ixtavio.mobad.base.BaseNativeAd;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 广点通原生广告实现类
 */
public class GdtNativeAd extends BaseNativeAd implements NativeADUnifiedListener {

    private NativeAdHolder gdtAd;
    private String placementId;
    private String slotId;
    /**
     * Shared by every item built from a load; a null or empty advertData becomes an empty string.
     */
    private NativeAdData adData;
    private Context appContext;
    private PrivacyInfo privacyInfo;
    private AdReporter adReporter;
    private String requestToken;
    private long loadStartTime;

    public GdtNativeAd(Context context, String adToken, String slotId, String mGdtAppId,
                       int displayWidth, int displayHeight, String advertData, NativeAdConfig nativeAdConfig, PrivacyInfo privacyInfo, AdReporter reporter) {
        super(nativeAdConfig);
        this.appContext = context.getApplicationContext();
        this.adReporter = reporter;
        this.slotId = slotId;
        this.placementId = mGdtAppId;
        // This object is the listener, so SDK results arrive at onADLoaded and onNoAD below.
        this.gdtAd = new NativeAdHolder(context, mGdtAppId, this, adReporter, GdtAdParams.create(this.slotId, mGdtAppId));
        this.gdtAd.setTimeout(300);
        this.adData = new NativeAdDataImpl(TextUtils.isEmpty(advertData) ? "" : advertData, "");
        this.privacyInfo = privacyInfo;
    }

    @Override
    public boolean load(String requestToken) {
        // Token and start time are set before the request so every later report measures this
        // load.
        this.requestToken = requestToken;
        adReporter.onLoadStart();
        GdtReportHelper.init(adReporter);
        loadStartTime = SystemClock.elapsedRealtime();
        if (gdtAd != null) {
            gdtAd.loadAd(1);
        }
        // The request is reported even when the holder is null after release, and load still
        // returns true.
        adReporter.reportRequest(appContext, slotId, 4);
        return true;
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        LogUtil.debug("GDTNativeAd", "GDTNativeAd onADLoaded");
        // When the VIP check passes, the whole list is dropped as a load failure with code -1.
        if (adReporter.isVipEnabled(4)) {
            adReporter.reportLoadFail(slotId, requestToken, -1, SystemClock.elapsedRealtime() - loadStartTime);
            adReporter.reportEvent("event_vip_exercise", AdEventParams.build(slotId));
            notifyLoadError(-1, AdErrorMessages.getMessage(-1));
            LogUtil.info("GDTNativeAd", "vip is enable");
            return;
        }
        executeGetDataAsync(list);
    }

    private void executeGetDataAsync(List<NativeUnifiedADData> adDataList) {
        // A null or empty list is a failure with code -30000.
        if (null == adDataList || adDataList.size() <= 0) {
            adReporter.reportLoadFail(slotId, requestToken, -30000, SystemClock.elapsedRealtime() - loadStartTime,
                    AdErrorUtil.createErrorExt(-30000, ""));
            notifyLoadError(ErrorCodeMapper.map(-30000), "gdt error msg: null list");
            return;
        }
        LogUtil.debug("GDTNativeAd", "executeGetDataAsync size = " + adDataList.size());
        // Raw type so the same list can go to getTopPrice, which expects NativeAdItem, and to
        // notifyAdsLoaded.
        List dataList = new ArrayList<>();
        GdtNativeAdvanceData nativeAdData;
        for (NativeUnifiedADData unifiedAdData : adDataList) {
            // Null entries are skipped, so a list of only nulls reaches the else branch.
            if (null != unifiedAdData) {
                nativeAdData = new GdtNativeAdvanceData(appContext, unifiedAdData, slotId, adData, requestToken, null != privacyInfo ? privacyInfo.getComplianceListener() : null, adReporter);
                dataList.add(nativeAdData);
            }
        }
        if (dataList.size() > 0) {
            long biddingThreshold = adReporter.getPriceThreshold();
            // The threshold is compared with the first item's eCPM only; with threshold 500 and a
            // first item at 300 the load fails even if a later item is higher.
            if (biddingThreshold > 0 && biddingThreshold > getTopPrice(dataList)) {
                Map<String, String> extInfo = new HashMap<>();
                extInfo.put("isBiddingSucWithThreshold", String.valueOf(false));
                adReporter.reportLoadFail(slotId, requestToken, -1, SystemClock.elapsedRealtime() - loadStartTime, extInfo);
                notifyLoadError(-1, AdErrorMessages.getMessage(-1));
                LogUtil.info("GDTNativeAd", "price is lower than threshold");
                return;
            }
            adReporter.reportLoadSuccess(slotId, requestToken, SystemClock.elapsedRealtime() - loadStartTime,
                    getTopPrice(dataList));
            notifyAdsLoaded(new Callable<Boolean>() {

                @Override
                public Boolean call() throws Exception {
                    return true;
                }
            }, dataList);
        } else {
            // Reached when every entry was null; the reported code is -30001 while the ext map and
            // mapped code use -30000.
            adReporter.reportLoadFail(slotId, requestToken, -30001,
                    SystemClock.elapsedRealtime() - loadStartTime,
                    AdErrorUtil.createErrorExt(-30000, ""));
            notifyLoadError(ErrorCodeMapper.map(-30000), "gdt error msg: load suc but null");
        }
    }

    /**
     * Returns the first item's eCPM, or 0 for a null or empty list.
     */
    private int getTopPrice(List<NativeAdItem> list) {
        if (null != list && list.size() > 0) {
            return list.get(0).getEcpm();
        }
        return 0;
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtil.debug("GDTNativeAd", "GDTNativeAd onNoAD msg=" + adError.getErrorMsg());
        adReporter.reportLoadFail(slotId, requestToken, adError.getErrorCode(), SystemClock.elapsedRealtime() - loadStartTime,
                AdErrorUtil.createErrorExt(adError.getErrorCode(), adError.getErrorMsg()));
        // The base class gets the mapped code, while the report keeps the raw SDK code and
        // message.
        notifyLoadError(ErrorCodeMapper.map(adError.getErrorCode()), "gdt error msg:" + adError.getErrorMsg());
    }

    @Override
    public void release() {
        super.release();
        // The holder is dropped without being destroyed; later loads skip the SDK call.
        this.gdtAd = null;
    }
}
