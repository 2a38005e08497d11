/*
 * Loads and shows one SDK reward video ad on top of BaseRewardAd's state handling. doLoad records
 * the tag, resets the price and waits through ConditionWaiter for SDK initialization, after which
 * loadRewardAd requests the ad from adLoader. The result is timed and checked against the
 * reporter's price threshold, and on success it is handed to setupInteraction, which posts to the
 * main thread. The callable given to notifyLoadSuccess attaches the interaction listener and only
 * then publishes the ad in rewardVideoAd. doShow plays that ad in the Activity given at
 * construction, or else puts it in RewardAdCache and starts RewardVideoActivity, which takes it
 * out and plays it.
 */
package com.ixtavio.mobad.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.transactivity.api.TransActivityCallback;
import com.ixtavio.cmn.an.transactivity.api.TransActivityLauncher;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.reward.RewardAdParams;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.ad.report.ShowReportHelper;
import com.ixtavio.mobad.banner.AdErrorUtil;
import com.ixtavio.mobad.bridge.sdk.TikTokAdLoader;
import com.ixtavio.mobad.bridge.sdk.TikTokInitChecker;
import com.ixtavio.mobad.bridge.sdk.TikTokKeyBuilder;
import com.ixtavio.mobad.common.task.ConditionWaiter;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.base.BaseRewardAd;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class TtRewardVideoAdData extends BaseRewardAd {

    private Context appContext;
    private Activity activity;
    private TTRewardVideoAd rewardVideoAd;
    private String posId;
    private String codeId;
    private AdReporter reporter;
    private boolean portrait;
    private String cacheKey;
    private String tag;

    /**
     * Written by SDK callbacks and reset in the load callable. volatile makes each thread read the
     * latest value. It supplies the first-click flag for bar click reports.
     */
    private volatile boolean barClicked = false;
    /**
     * Bound to the application context's main looper.
     */
    private Handler mainHandler;
    /**
     * Price sent with the show report. doLoad resets it to 0 and setPosition sets it.
     */
    private int price = 0;
    private TikTokAdLoader adLoader;


    public TtRewardVideoAdData(Context context, String tagId, String codeId, boolean portrait, int ctType, TikTokAdLoader adLoader,
                               RewardAdParams callback, AdReporter reporter) {
        super(ctType,callback);
        // Only an Activity context is kept for direct showing. Otherwise activity stays null and
        // doShow goes through the launcher.
        if(context instanceof Activity) {
            this.activity = (Activity)context;
        }
        this.appContext = context.getApplicationContext();
        this.reporter = reporter;
        this.posId = tagId;
        this.codeId = codeId;
        this.portrait = portrait;
        this.adLoader = adLoader;
        // Built from the application context, so the handler does not hold the caller's context.
        this.mainHandler = new Handler(appContext.getMainLooper());
    }

    /**
     * Resets price so that a value set for an earlier load is not reported. Returns true at once;
     * the outcome arrives later through notifyLoadSuccess or notifyLoadFailed.
     */
    @Override
    protected boolean doLoad(final String tag) {
        // The tag is kept for doShow's show report.
        this.tag = tag;
        reporter.onLoadStart();
        price = 0;
        // waits for the SDK init before loading, gives up once destroyed
        ConditionWaiter.waitFor(600L, 10, new ConditionWaiter.Condition() {
            @Override
            public boolean isReady() {
                return TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(posId, codeId));
            }

            @Override
            public boolean isCancelled() {
                return getState() == 5;
            }
        }, new Runnable() {
            @Override
            public void run() {
                // loadRewardAd checks initialization again itself, so reaching it without init
                // ends as a load failure with -20001 instead of a request.
                loadRewardAd(tag);
            }
        }, true);
        return true;
    }


    private void loadRewardAd(final String tag) {
        boolean initSuc = TikTokInitChecker.isInitialized(reporter, TikTokKeyBuilder.build(posId, codeId));
        if(!initSuc) {
            reporter.reportLoadFail(posId, tag, -20001, 0L);
            notifyLoadFailed(-1, "tt error not init");
            return;
        }
        // Orientation is 1 for portrait and 2 otherwise. The image size and the empty user ID are
        // fixed for every request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("")
                .setOrientation(portrait? 1: 2)
                .build();
        //load ad
        final long startTimestamp = SystemClock.elapsedRealtime();
        // startTimestamp uses elapsedRealtime, which wall-clock changes do not move, so each
        // report below carries the load duration in milliseconds.
        adLoader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String msg) {
                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onError msg="+msg);
                reporter.reportLoadFail(posId, tag, code, SystemClock.elapsedRealtime() - startTimestamp);
                // The SDK code is reported raw, but TikTokErrorMapper maps it before it reaches
                // the base class.
                notifyLoadFailed(TikTokErrorMapper.mapErrorCode(code), "tt,"+ "code:"+code+",msg:"+msg);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onRewardVideoAdLoad");
                if(null == ad) {
                    reporter.reportLoadFail(posId, tag, -20000, SystemClock.elapsedRealtime() - startTimestamp);
                    notifyLoadFailed(-1, "tt, load with null ad");
                    return;
                }
                long threshold = reporter.getPriceThreshold();
                // The threshold applies only when it is positive, and an ad priced exactly at it
                // passes. With threshold 500 and price 300, the load is reported as failed with
                // isBiddingSucWithThreshold false and the ad is dropped. With threshold 0, any
                // price passes.
                if(threshold > 0 && threshold > TikTokBiddingUtils.getPrice(ad)) {
                    Map<String,String> extData = new HashMap<>();
                    extData.put("isBiddingSucWithThreshold", String.valueOf(false));

                    reporter.reportLoadFail(posId, tag, -1, SystemClock.elapsedRealtime() - startTimestamp,extData);
                    notifyLoadFailed(-1,AdErrorMessages.getMessage(-1));
                    LogUtil.info("TTRewardedVideoAd","price is lower than threshold");
                    return;
                }
                reporter.reportLoadSuccess(posId, tag, SystemClock.elapsedRealtime() - startTimestamp, TikTokBiddingUtils.getPrice(ad));
                // The success report goes out here, before the base class hears of the load in
                // setupInteraction's posted task.
                setupInteraction(ad, tag);
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                // Caching only logs; readiness does not wait for it.
                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(){
                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onRewardVideoCached");
            }
        });
    }


    /**
     * rewardVideoAd is assigned only when the callable handed to notifyLoadSuccess runs, after the
     * interaction listener is attached. So doShow sees either null or an ad with its listener in
     * place. barClicked starts false for each loaded ad.
     */
    private void setupInteraction(final TTRewardVideoAd ad, final String adTag) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyLoadSuccess(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        barClicked = false;

                        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onAdShow");
                                // The show report always flags a first show and carries the price
                                // from setPosition, or 0 after doLoad.
                                reporter.reportShow(posId, adTag, true,price,
                                        AdErrorUtil.getViewInfo((View) null));
                                notifyExpose();
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onAdVideoBarClick");
                                // Clicks are ignored in state 5 and before the ad is published in
                                // rewardVideoAd.
                                if(getState() == 5) {
                                    return;
                                }
                                TTRewardVideoAd ttRewardVideoAd = rewardVideoAd;
                                if(null == ttRewardVideoAd) {
                                    return;
                                }
                                int interactionType = ttRewardVideoAd.getInteractionType();
                                // The first-click flag is read before barClicked is set, so only
                                // the first click on this ad reports true. Every click, first or
                                // not, is posted to notifyAdClick.
                                reporter.reportClick(posId, adTag, TikTokClickTypeMapper.mapInteractionType(interactionType),
                                        !barClicked,AdErrorUtil.getViewInfo((View) null));

                                barClicked = true;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyAdClick();
                                    }
                                });
                            }

                            @Override
                            public void onAdClose() {
                                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onAdClose");
                                reporter.reportClose(posId, adTag);
                                // The close is reported first. The base class then gets the video
                                // close with 0, followed by the close itself, in that order.
                                notifyVideoClose(0L);
                                notifyClose();
                            }

                            @Override
                            public void onVideoComplete() {
                                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onVideoComplete");
                                // Completion is dropped in state 5.
                                if(getState() == 5) {
                                    return;
                                }
                                notifyVideoComplete();
                            }

                            @Override
                            public void onVideoError() {
                                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onVideoError");
                                // The SDK gives no code here, so a fixed message is passed on.
                                notifyVideoError("tt, unknown play error");
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                            }

                            @Override
                            public void onSkippedVideo() {
                                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onSkippedVideo");
                            }

                            // Reports and notifies a verified reward only (isRewardValid), whatever
                            // rewardType holds. onRewardVerify is empty, so this is the only reward
                            // path.
                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                                LogUtil.debug("TTRewardedVideoAd", "TTRewardedVideoAd onRewardVerify");
                                if (!isRewardValid) {
                                    return;
                                }
                                reporter.reportReward(posId, adTag );
                                notifyReward(new Object[0]);
                            }
                        });
                        rewardVideoAd = ad;
                        return true;
                    }
                });
            }
        });

    }


    @Override
    protected boolean doShow(boolean isPreload) {
        LogUtil.debug("TTRewardedVideoAd", "doShow()");
        // The show attempt is reported before the null check, so it is recorded even when doShow
        // returns false.
        ShowReportHelper.reportShow(reporter, posId,  tag);

        // Copied to a local once, so the posted task uses the same ad even if destroy clears the
        // field.
        final TTRewardVideoAd ad = rewardVideoAd;
        if(null == ad) {
            LogUtil.debug("TTRewardedVideoAd", "doShow() but ad is null");
            return false;
        }

        if(null != activity) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again when the task runs, because it may change between
                    // posting and running.
                    if(getState() == 5) {
                        LogUtil.debug("TTRewardedVideoAd", "doShow() but show ad error destroy state");
                        return;
                    }
                    ad.showRewardVideoAd(activity);
                }
            });
        } else {
            // The key ties this show to the cached ad. RewardVideoActivity removes the entry on
            // create, and destroy removes it as well.
            cacheKey = buildCacheKey();
            RewardAdCache.put(cacheKey, ad);
            TransActivityLauncher.start(appContext, new RewardVideoActivity(cacheKey));
        }
        // True means the show was started or scheduled, not that it played.
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing rewardVideoAd makes a later doShow return false and stops bar clicks from
        // reporting. Dropping activity releases the held Activity.
        RewardAdCache.remove(cacheKey);
        rewardVideoAd = null;
        activity = null;
    }

    @Override
    public boolean isReady() {
        // Ready only in state 2; the base class decides when that state is reached.
        return getState() == 2;
    }

    private String buildCacheKey() {
        // Joins posId and the current time in milliseconds. For example, posId p1 at 123456 gives
        // p1_123456, so shows of the same position in different milliseconds get distinct keys.
        return posId+"_"+System.currentTimeMillis();
    }

    public static class RewardVideoActivity extends TransActivityCallback {
        String cacheKey;
        public RewardVideoActivity(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            super.onCreate(activity, savedInstanceState);
            LogUtil.debug("TTRewardedVideoAd", "onCreate ");
            // remove both reads and drops the entry, so each cached ad is shown once. A missing
            // entry closes the host activity at once.
            TTRewardVideoAd ad = RewardAdCache.remove(cacheKey);
            if(null == ad) {
                LogUtil.debug("TTRewardedVideoAd", "error null ad");
                activity.finish();
                return;
            }
            ad.showRewardVideoAd(activity);

        }

        @Override
        public void onStop(Activity activity){
            super.onStop(activity);
            // The host activity finishes whenever it stops, so it does not outlive its time on
            // screen.
            activity.finish();
            LogUtil.debug("TTRewardedVideoAd", "finish activity");
        }

    }
    @Override
    public int getEcpm(){
        // These bidding calls use rewardVideoAd, which stays null until the load callable runs and
        // again after destroy.
        return TikTokBiddingUtils.getPrice(rewardVideoAd);
    }
    @Override
    public void notifyLoss(int reason, String adnId,int secondPrice){
        // Only the reason is forwarded; adnId and secondPrice are not used.
        TikTokBiddingUtils.sendLoss(rewardVideoAd,reason);
    }
    @Override
    public void notifyWin(int price){
        // The price argument is not passed on.
        TikTokBiddingUtils.sendWin(rewardVideoAd);
    }
    @Override
    public void setPosition(int price){
        // Stores the price that onAdShow sends with the show report; doLoad resets it to 0.
        this.price = price;
    }

}
