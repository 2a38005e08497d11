/*
 * Creates bidding ad objects for an ad channel. The factory is built with a loader, a list of won
 * bids, the current bid request, a cache expiry time and an error-code mapper. Each create method
 * hands these same references, plus the caller's arguments, to a new Bidding ad of the matching
 * kind. Splash, reward, interstitial, feed, big-image and native ads are produced this way, while
 * native express and both media kinds return null. init reports success without doing any setup,
 * and destroy and request do nothing.
 */
package com.ixtavio.mobad.bidding;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.ad.AdChannel;
import com.ixtavio.mobad.ad.RequestListener;
import com.ixtavio.mobad.ad.feed.FeedAd;
import com.ixtavio.mobad.ad.feed.FeedAdListener;
import com.ixtavio.mobad.ad.fullscreen.AdConfig;
import com.ixtavio.mobad.ad.fullscreen.AdParams;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAd;
import com.ixtavio.mobad.ad.fullscreen.InterstitialAdListener;
import com.ixtavio.mobad.ad.fullscreen.RewardAd;
import com.ixtavio.mobad.ad.media.ActivityMediaAd;
import com.ixtavio.mobad.ad.media.MediaAd;
import com.ixtavio.mobad.ad.media.MediaAdConfig;
import com.ixtavio.mobad.ad.media.MediaAdListener;
import com.ixtavio.mobad.ad.nativead.BigImgAd;
import com.ixtavio.mobad.ad.nativead.BigImgAdInteractionListener;
import com.ixtavio.mobad.ad.nativead.BigImgAdTime;
import com.ixtavio.mobad.ad.nativead.NativeAd;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.NativeExpressAd;
import com.ixtavio.mobad.ad.nativead.NativeExpressAdListener;
import com.ixtavio.mobad.ad.privacy.PrivacyInfo;
import com.ixtavio.mobad.ad.provider.InitResult;
import com.ixtavio.mobad.ad.splash.AdRequestParams;
import com.ixtavio.mobad.ad.splash.AdSizeInfo;
import com.ixtavio.mobad.ad.splash.SplashAd;
import com.ixtavio.mobad.bidding.ads.BiddingBigImgAd;
import com.ixtavio.mobad.bidding.ads.BiddingFeedAd;
import com.ixtavio.mobad.bidding.ads.BiddingInterstitialAd;
import com.ixtavio.mobad.bidding.ads.BiddingNativeAd;
import com.ixtavio.mobad.bidding.ads.BiddingRewardAd;
import com.ixtavio.mobad.bidding.ads.BiddingSplashAd;
import com.ixtavio.mobad.bidding.ads.loader.BiddingLoader;
import com.ixtavio.mobad.sdk.data.bid.BidInfo;

import java.util.List;

/**
 * SDK竞价广告请求工厂类
 *
 */
public class BiddingAdFactory extends AdChannel.AdProvider {
    // 竞价成功广告缓存
    private final List<BidInfo> adItems;
    // 竞价请求对象
    private final BidInfo bidInfo;
    // 广告请求loader对象
    private BiddingLoader loader;
    // 缓存过期时间
    private final long expireTime;
    // 错误码配置
    private final ErrorCodeMapper config;
    /**
     * 广告请求工厂类构造方法
     *
     * @param adItems 竞价成功的广告缓存
     * @param bidInfo 竞价请求对象
     * @param loader 广告请求loader对象
     * @param expireTime 缓存过期时间
     */
    public BiddingAdFactory(BiddingLoader loader,
                            List<BidInfo> adItems,
                            BidInfo bidInfo,
                            long expireTime,
                            ErrorCodeMapper config) {
        // References are stored as given, and every ad created later is handed these same objects,
        // including the same won-bid list object.
        this.loader = loader;
        this.adItems = adItems;
        this.bidInfo = bidInfo;
        this.config = config;
        this.expireTime = expireTime;
    }

    /**
     * 竞价SDK初始化
     */
    @Override
    public InitResult init(Context context) {
        // Returns success at once with an empty message, because nothing is prepared here.
        return new InitResult(true, "");
    }

    /**
     * 竞价SDK反初始化
     */
    @Override
    public void destroy() {

    }

    @Override
    public void request(Context context, String adType, String appId, String posId, boolean reg, RequestListener requestLis) {

    }

    /**
     * 竞价广告开屏请求方法，始终不显示关闭按钮
     */
    @Override
    public SplashAd createSplashAd(Activity activity, String posId, String appId, boolean showCloseBtn, AdSizeInfo sizeInfo, AdRequestParams requestParams) {
        // The caller's showCloseBtn is ignored and false is passed in its place, which is how
        // every splash ad gets no close button; appId is not forwarded.
        return new BiddingSplashAd(activity, posId, loader, false, sizeInfo, requestParams, adItems, bidInfo, expireTime, config);
    }

    @Override
    public NativeExpressAd createNativeExpressAd(Context context, String posId, String appId, NativeExpressAdListener listener) {
        // Returns null, so this provider yields no native express ad for any arguments.
        return null;
    }

    /**
     * 竞价广告激励视频请求方法
     */
    @Override
    public RewardAd createRewardAd(Activity activity, String adType, String appId, AdConfig config, AdParams adParams) {
        // The parameter config shadows the field here: this.config is the shared ErrorCodeMapper,
        // while config is the caller's AdConfig, and each goes to its own constructor slot.
        return new BiddingRewardAd(activity, adType, loader, adParams, adItems, bidInfo, expireTime, this.config, config);
    }

    /**
     * 竞价广告插屏请求方法
     */
    @Override
    public InterstitialAd createInterstitialAd(Activity activity, String posId, String appId, boolean showCloseBtn, InterstitialAdListener listener) {
        // Unlike splash, the caller's showCloseBtn and listener pass through unchanged; config
        // needs no this. because no parameter here shares its name.
        return new BiddingInterstitialAd(activity, posId, loader, listener, showCloseBtn, adItems, bidInfo, expireTime, config);
    }

    /**
     * 竞价广告信息流请求方法
     */
    @Override
    public FeedAd createFeedAd(Context activity, String posId, String appId, boolean showCloseBtn, FeedAdListener listener) {
        return new BiddingFeedAd(activity, posId, loader, listener, showCloseBtn, adItems, bidInfo, expireTime, config);
    }

    @Override
    public ActivityMediaAd createActivityMediaAd(Activity activity, String adType, String appId, MediaAdConfig config, MediaAdListener listener) {
        // Both media factory methods return null whatever the arguments, so media ads never come
        // from this provider.
        return null;
    }

    @Override
    public MediaAd createMediaAd(Context context, String adType, String appId, MediaAdConfig config, MediaAdListener listener) {
        return null;
    }

    @Override
    public BigImgAd createBigImgAd(Context context, BigImgAdTime iTime, String adType, String appId, BigImgAdInteractionListener listener) {
        return new BiddingBigImgAd(context, iTime, adType, loader, listener, adItems, bidInfo, expireTime, config);
    }
    /**
     * 竞价广告原生请求方法
     */
    @Override
    public NativeAd createNativeAd(Context activity, String posId, String appId, int viewWidth, int viewHeight, NativeAdConfig nativeAdConfig, PrivacyInfo config) {
        // As in createRewardAd, config is the PrivacyInfo parameter and this.config the
        // ErrorCodeMapper; viewWidth, viewHeight and appId are not passed to the ad.
        return new BiddingNativeAd(activity, posId, loader, nativeAdConfig, adItems, bidInfo, expireTime, this.config, config);
    }
}
