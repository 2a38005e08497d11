/* Stand-in for the Kuaishou (Ks) ad SDK (see com.kwad.sdk.api.KsAdInventory). */
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Loads each kind of ad of a scene from the inventory. */
public class KsLoadManager {

    public void loadNativeAd(KsScene scene, NativeAdListener listener) {
        load(scene, listener, KsNativeAd::new, listener::onNativeAdLoad);
    }

    public void loadFeedAd(KsScene scene, FeedAdListener listener) {
        load(scene, listener, KsFeedAd::new, listener::onFeedAdLoad);
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
        load(scene, listener, KsInterstitialAd::new, list -> {
            listener.onRequestResult(list.size());
            listener.onInterstitialAdLoad(list);
        });
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
        load(scene, listener, KsSplashScreenAd::new, list -> {
            listener.onRequestResult(list.size());
            listener.onSplashScreenAdLoad(list.get(0));
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        load(scene, listener, KsFullScreenVideoAd::new, list -> {
            listener.onFullScreenVideoResult(list);
            listener.onFullScreenVideoAdLoad(list);
        });
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
        load(scene, listener, KsRewardVideoAd::new, list -> {
            listener.onRewardVideoResult(list);
            listener.onRewardVideoAdLoad(list);
        });
    }

    /**
     * Only the scene's position id picks the answer in this stub, while the SDK also sends the
     * request's size and orientation.
     */
    private static <T> void load(KsScene scene, ErrorListener listener, Function<KsAdInventory.Ad, T> wrap, Loaded<T> loaded) {
        KsAdInventory.load(scene.getPosId(), new KsAdInventory.Answer() {
            @Override
            public void onAds(List<KsAdInventory.Ad> ads) {
                List<T> list = new ArrayList<>();
                for (KsAdInventory.Ad ad : ads) {
                    list.add(wrap.apply(ad));
                }
                loaded.on(list);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    private interface Loaded<T> {
        void on(List<T> list);
    }

    public interface ErrorListener {
        void onError(int code, String msg);
    }

    public interface NativeAdListener extends ErrorListener {
        void onNativeAdLoad(List<KsNativeAd> list);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<KsFeedAd> list);
    }

    public interface InterstitialAdListener extends ErrorListener {
        void onRequestResult(int count);

        void onInterstitialAdLoad(List<KsInterstitialAd> list);
    }

    public interface SplashScreenAdListener extends ErrorListener {
        void onRequestResult(int count);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> list);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoResult(List<KsRewardVideoAd> list);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> list);
    }
}
