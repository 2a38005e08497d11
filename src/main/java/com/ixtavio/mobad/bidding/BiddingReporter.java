/*
 * Sends bidding and ad-lifecycle statistics through SdkManager's stat reporter, and answers
 * policy, region, location and threshold queries for one ad source. Every report carries the
 * adSource given at construction, and most also carry keyWords and adTrace from the current
 * ReportInfo. That info reads user data live until onLoadStart swaps in a snapshot, so the reports
 * for one load carry the same values. The lifecycle reports (request, load, show, click, close,
 * play error, reward) all go through record, which builds one flat key/value array.
 */
package com.ixtavio.mobad.bidding;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.util.MapUtil;
import com.ixtavio.mobad.ad.LocationProvider;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.sdk.SdkManager;
import com.ixtavio.mobad.service.region.RegionInfoManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * 竞价广告上报对象
 *
 */
public class BiddingReporter implements AdReporter {
    private final String adSource;
    /**
     * liveInfo never changes, so onLoadStart always freezes current user data rather than an older
     * snapshot.
     */
    private final ReportInfo liveInfo;
    /**
     * Starts as liveInfo, so each report reads keyWords and adTrace at call time. After
     * onLoadStart it holds a frozen snapshot, so later reports carry the same values.
     */
    private ReportInfo info;

    public BiddingReporter(String adSource) {
        this.adSource = adSource;
        info = liveInfo = new DefaultInfo();
    }

    @Override
    public void reportBiddingWithThreshold(final String requestId, final String posId, final long bidId, final int realIncome) {
        // The threshold is read on every call. With a threshold of 100, an income of 150 gives
        // "true" and 100 gives "false", because the comparison is strict; a threshold of 0 or
        // below skips the check and only logs.
        long eCpmIncome = SdkManager.getSettings().getBiddingThreshold();
        String checkResult = "";
        if (eCpmIncome > 0) {
            checkResult = String.valueOf(eCpmIncome < realIncome);
        } else {
            LogUtil.debug("CmnService", "biddingWithThreshold: " + eCpmIncome + "realPrice" + realIncome);
        }
        SdkManager.getStatReporter().recordBiddingWithThreshold(requestId, adSource, posId, bidId, realIncome, info.keyWords(), info.adTrace(), checkResult);
    }

    @Override
    public void reportBidding(final String requestId, final String posId, final int realIncome, final long bidId) {
        SdkManager.getStatReporter().recordBidding(requestId, adSource, posId, realIncome, bidId, info.keyWords(), info.adTrace());
    }

    @Override
    public void reportBiddingWithMessage(final String requestId, final String posId, final int realIncome, final long bidId, final String failReason) {
        // Passes null as the final params, unlike reportRequestFail, which forwards its map
        // through the same stat call.
        SdkManager.getStatReporter().recordBiddingWithMessage(requestId, adSource, posId, realIncome, bidId, failReason, info.keyWords(), info.adTrace(), null);
    }

    @Override
    public void reportRequestFail(final String requestId, final String posId, final int errorCode, final long bidId, final Map<String, String> params) {
        LogUtil.debug("CmnService", "reportReqFail: " + params);
        // errorMsg stays null when params is null or lacks the key; the error code is sent in the
        // position that reportBiddingWithMessage uses for income.
        String errorMsg = null;
        if(params != null) {
            errorMsg = params.get("errorMsg");
        }
        SdkManager.getStatReporter().recordBiddingWithMessage(requestId, adSource, posId, errorCode, bidId, errorMsg, info.keyWords(), info.adTrace(), params);
    }

    @Override
    public void reportBiddingStatus(final String requestId, final String posId, final int exposureStatus, final String failReason) {
        // Sends no keyWords or adTrace, unlike most other bidding reports.
        SdkManager.getStatReporter().recordBiddingStatus(requestId, adSource, posId, exposureStatus, failReason);
    }

    @Override
    public void reportBiddingResult(String requestId, String posId, boolean success, Map<String, String> params) {
        SdkManager.getStatReporter().recordBiddingResult(requestId, adSource, posId, success, info.keyWords(), info.adTrace(), params);
    }

    @Override
    public void reportBiddingResultWithCode(String requestId, String posId, boolean success, int errorCode, Map<String, String> params) {
        SdkManager.getStatReporter().recordBiddingResultWithCode(requestId, adSource, posId, success, info.keyWords(), info.adTrace(), errorCode, params);
    }

    @Override
    public void reportBiddingWithType(String requestId, String posId, String bidType, boolean success, Map<String, String> params) {
        SdkManager.getStatReporter().recordBiddingWithType(requestId, adSource, posId, "1", bidType, success, info.keyWords(), info.adTrace(), params);
    }

    @Override
    public void reportBiddingWithTypeAndCode(String requestId, String posId, String bidType, boolean success, int errorCode, Map<String, String> params) {
        SdkManager.getStatReporter().recordBiddingWithTypeAndCode(requestId, adSource, posId, "1", bidType, success, info.keyWords(), info.adTrace(), errorCode, params);
    }

    @Override
    public void reportBiddingRequest(String requestId, String posId) {
        SdkManager.getStatReporter().recordBiddingRequest(requestId, adSource, posId, info.keyWords(), info.adTrace());
    }

    @Override
    public void reportBiddingEvent(final String requestId, final String posId) {
        SdkManager.getStatReporter().recordBiddingEvent(requestId, adSource, posId);
    }

    @Override
    public void reportCommonParams(Map<String, String> params) {
        SdkManager.getStatReporter().getCommonParams().update(params);
    }

    @Override
    public boolean checkErrorCode(int errorCode) {
        int errorCode2CategoryId = SdkManager.getPolicyService().getCategoryId(errorCode);
        // Only category 0 gives true; any other category id gives false.
        if(errorCode2CategoryId == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public FutureTask<Integer> requestAsync(Context context, String requestId, int error) {
        // Delegates straight to the policy service and returns its FutureTask without waiting on
        // it.
        return SdkManager.getPolicyService().submitRequest(context, requestId, error);
    }

    /**
     * 上报事件 event_vip_exercise
     * 曝光 event_ad_show
     */
    @Override
    public void reportEvent(String event, Map<String, String> params) {
        // Any exception from either branch is caught and logged, so a failed report never reaches
        // the caller; other event names are ignored but still logged below.
        try {
            if ("event_vip_exercise".equals(event)) {
                SdkManager.getPolicyService().reportVipExercise(params);
            } else if ("event_ad_show".equals(event)) {
                // For shows, cKeyWords, cAdTrace and adSource are put into the given params
                // through MapUtil.put before the map is recorded.
                if(info != null) {
                    MapUtil.put(params, "cKeyWords", info.keyWords());
                    MapUtil.put(params, "cAdTrace", info.adTrace());
                }
                MapUtil.put(params, "adSource", adSource);
                SdkManager.getStatReporter().recordAdShow(params);
            }
        } catch (Exception e) {
            LogUtil.e("CmnService", "reportEvent() fail", e);
        }
        LogUtil.debug("CmnService", "reportEvent() event=", event);
    }

    @Override
    public boolean isRegionSupported() {
        return RegionInfoManager.getInstance().isSupported();
    }

    @Override
    public LocationProvider getLocationProvider() {
        LocationProvider locationProvider = null;
        // Returns null when the user data manager has no location provider, so callers must handle
        // null.
        if (SdkManager.getUserDataManager().hasLocationProvider()) {
            locationProvider = SdkManager.getUserDataManager().obtainLocationProvider();
        }
        return locationProvider;
    }

    @Override
    public AdReporter getSettings() {
        // Returns a new reporter for the same source, whose info is live again even after
        // onLoadStart has frozen this one.
        return new BiddingReporter(adSource);
    }

    @Override
    public void onLoadStart() {
        // Each call takes a fresh snapshot from liveInfo, so calling it again refreshes the
        // values; reports made before the first call read user data live.
        info = liveInfo.snapshot();
    }

    @Override
    public long getPriceThreshold() {
        long eCpmIncome = SdkManager.getSettings().getBiddingThreshold();
        LogUtil.debug("CmnService", "getECPMThreshold: " + eCpmIncome);
        return eCpmIncome;
    }

    @Override
    public void reportRequest(Context context, String posId, int adType) {
        // Request events carry null requestId and extras, and context is not used.
        record("request", posId, null, null, "adType", adType);
    }

    @Override
    public void reportLoadFail(String posId, String requestId, int code, long costTime) {
        reportLoadFail(posId, requestId, code, costTime, null);
    }

    @Override
    public void reportLoadFail(String posId, String requestId, int code, long costTime, Map<String, String> extras) {
        record("load_fail", posId, requestId, extras, "code", code, "costTime", costTime);
    }

    @Override
    public void reportLoadSuccess(String posId, String requestId, long costTime, int ecpm) {
        record("load_success", posId, requestId, null, "costTime", costTime, "ecpm", ecpm);
    }

    @Override
    public boolean isVipEnabled(int adType) {
        return SdkManager.getPolicyService().isVipEnabled(adType);
    }

    @Override
    public void reportShow(String posId, String requestId, boolean first, int ecpm, Map<String, String> viewInfo) {
        record("show", posId, requestId, viewInfo, "first", first, "ecpm", ecpm);
    }

    @Override
    public void reportClick(String posId, String requestId, String clickType, boolean first, Map<String, String> clickInfo, Map<String, String> viewInfo) {
        // A new map is built so neither input map is changed; clickInfo is copied after viewInfo,
        // so on a duplicate key the click value wins.
        Map<String, String> extras = new HashMap<>();
        if (null != viewInfo) {
            extras.putAll(viewInfo);
        }
        if (null != clickInfo) {
            extras.putAll(clickInfo);
        }
        record("click", posId, requestId, extras, "clickType", clickType, "first", first);
    }

    @Override
    public void reportClick(String posId, String requestId, String clickType, boolean first, Map<String, String> viewInfo) {
        reportClick(posId, requestId, clickType, first, null, viewInfo);
    }

    @Override
    public void reportClose(String posId, String requestId) {
        record("close", posId, requestId, null);
    }

    @Override
    public void reportPlayError(String posId, String requestId, int code, String msg) {
        record("play_error", posId, requestId, null, "code", code, "msg", msg);
    }

    @Override
    public void reportReward(String posId, String requestId) {
        record("reward", posId, requestId, null);
    }

    /**
     * Records an ad event with this reporter's ad source, keyWords and adTrace.
     */
    private void record(String event, String posId, String requestId, Map<String, String> extras, Object... pairs) {
        // The first ten slots hold five fixed key/value pairs. Arrays.copyOf pads the array with
        // nulls up to 10 + pairs.length, and arraycopy then fills those slots with the caller's
        // pairs. For reportLoadSuccess, pairs has 4 entries, giving 14 fields that end with
        // costTime, its value, ecpm and its value. pairs must alternate key and value to keep the
        // layout aligned.
        Object[] fields = Arrays.copyOf(new Object[]{"adSource", adSource, "posId", posId, "requestId", requestId,
                "keyWords", info.keyWords(), "adTrace", info.adTrace()}, 10 + pairs.length);
        System.arraycopy(pairs, 0, fields, 10, pairs.length);
        SdkManager.getStatReporter().record(event, extras, fields);
    }

    /**
     * Supplies the keyWords and adTrace attached to reports; snapshot returns an object whose
     * values no longer change.
     */
    public interface ReportInfo {
        String keyWords();

        String adTrace();

        ReportInfo snapshot();

    }

    /**
     * Reads both values from the user data manager on every call, with nothing cached.
     */
    private static class DefaultInfo implements ReportInfo {

        @Override
        public String keyWords() {
            return SdkManager.getUserDataManager().getKeyWords();
        }

        @Override
        public String adTrace() {
            return SdkManager.getUserDataManager().getAdTrace();
        }

        @Override
        public ReportInfo snapshot() {
            return new InfoSnapshot(this);
        }
    }

    /**
     * Holds values copied once at construction; a null source leaves both fields at their initial
     * values.
     */
    private static class InfoSnapshot implements ReportInfo {
        String keyWords = "";
        String adTrace = "";

        public InfoSnapshot(DefaultInfo defaultInfo) {
            if (null == defaultInfo) return;
            keyWords = defaultInfo.keyWords();
            adTrace = defaultInfo.adTrace();
        }

        @Override
        public String keyWords() {
            return keyWords;
        }

        @Override
        public String adTrace() {
            return adTrace;
        }

        @Override
        public ReportInfo snapshot() {
            // A snapshot is already frozen, so it returns itself.
            return this;
        }
    }
}
