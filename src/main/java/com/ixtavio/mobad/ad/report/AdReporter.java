package com.ixtavio.mobad.ad.report;

import android.content.Context;

import com.ixtavio.mobad.ad.LocationProvider;

import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Load, show and click telemetry of one ad source, and the policy checks every ad load goes
 * through (VIP, price threshold). Implemented by {@code bidding.BiddingReporter}.
 */
public interface AdReporter {

    /** A reporter of the same ad source for one more ad. */
    AdReporter getSettings();

    /** Start of a load: freezes the keywords and ad trace that the reports from now on carry. */
    void onLoadStart();

    void reportRequest(Context context, String posId, int adType);

    void reportLoadFail(String posId, String requestId, int code, long costTime);

    void reportLoadFail(String posId, String requestId, int code, long costTime, Map<String, String> extras);

    void reportLoadSuccess(String posId, String requestId, long costTime, int ecpm);

    /** True when the user is VIP (ad-free) for this ad type; a loaded ad is then dropped. */
    boolean isVipEnabled(int adType);

    /** The configured bid price floor; zero or less means none. */
    long getPriceThreshold();

    void reportShow(String posId, String requestId, boolean first, int ecpm, Map<String, String> viewInfo);

    void reportClick(String posId, String requestId, String clickType, boolean first, Map<String, String> clickInfo, Map<String, String> viewInfo);

    void reportClick(String posId, String requestId, String clickType, boolean first, Map<String, String> viewInfo);

    void reportClose(String posId, String requestId);

    void reportPlayError(String posId, String requestId, int code, String msg);

    void reportReward(String posId, String requestId);

    void reportEvent(String event, Map<String, String> params);

    void reportBiddingWithThreshold(String requestId, String posId, long bidId, int realIncome);

    void reportBidding(String requestId, String posId, int realIncome, long bidId);

    void reportBiddingWithMessage(String requestId, String posId, int realIncome, long bidId, String failReason);

    void reportRequestFail(String requestId, String posId, int errorCode, long bidId, Map<String, String> params);

    void reportBiddingStatus(String requestId, String posId, int exposureStatus, String failReason);

    void reportBiddingResult(String requestId, String posId, boolean success, Map<String, String> params);

    void reportBiddingResultWithCode(String requestId, String posId, boolean success, int errorCode, Map<String, String> params);

    void reportBiddingWithType(String requestId, String posId, String bidType, boolean success, Map<String, String> params);

    void reportBiddingWithTypeAndCode(String requestId, String posId, String bidType, boolean success, int errorCode, Map<String, String> params);

    void reportBiddingRequest(String requestId, String posId);

    void reportBiddingEvent(String requestId, String posId);

    void reportCommonParams(Map<String, String> params);

    boolean checkErrorCode(int errorCode);

    FutureTask<Integer> requestAsync(Context context, String requestId, int error);

    boolean isRegionSupported();

    LocationProvider getLocationProvider();
}
