/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): the manager that makes loaders. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the loader that asks TTAdInventory for ads. Before a successful init every load fails
 * with 4100.
 */
public final class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new Loader(context.getApplicationContext());
    }

    private static final class Loader implements TTAdNative {
        private final Context context;

        Loader(Context context) {
            this.context = context;
        }

        /** The ads for slot, or the error that answer gets (null once handed on). */
        private void load(AdSlot slot, final TTAdInventory.Answer answer) {
            if (!TTAdSdk.isSdkReady()) {
                TTAdInventory.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onError(new CSJAdError(4100, "sdk not init"));
                    }
                });
                return;
            }
            TTAdInventory.load(slot.getCodeId(), slot.getAdCount(), answer);
        }

        private List<StandInAd> wrap(List<TTAdInventory.Ad> ads) {
            List<StandInAd> list = new ArrayList<>();
            for (TTAdInventory.Ad ad : ads) {
                list.add(new StandInAd(context, ad));
            }
            return list;
        }

        @Override
        public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
            load(slot, new TTAdInventory.Answer() {
                @Override
                public void onAds(List<TTAdInventory.Ad> ads) {
                    listener.onFeedAdLoad(new ArrayList<TTFeedAd>(wrap(ads)));
                }

                @Override
                public void onError(CSJAdError error) {
                    listener.onError(error.getCode(), error.getMsg());
                }
            });
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
            load(slot, new TTAdInventory.Answer() {
                @Override
                public void onAds(List<TTAdInventory.Ad> ads) {
                    listener.onNativeExpressAdLoad(new ArrayList<TTNativeExpressAd>(wrap(ads)));
                }

                @Override
                public void onError(CSJAdError error) {
                    listener.onError(error.getCode(), error.getMsg());
                }
            });
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
            load(slot, new TTAdInventory.Answer() {
                @Override
                public void onAds(List<TTAdInventory.Ad> ads) {
                    StandInAd ad = new StandInAd(context, ads.get(0));
                    listener.onFullScreenVideoAdLoad(ad);
                    // The cached callbacks follow the load at once, with no video fetched, whereas
                    // the CSJ SDK calls them only once the video has been cached.
                    listener.onFullScreenVideoCached();
                    listener.onFullScreenVideoCached(ad);
                }

                @Override
                public void onError(CSJAdError error) {
                    listener.onError(error.getCode(), error.getMsg());
                }
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
            load(slot, new TTAdInventory.Answer() {
                @Override
                public void onAds(List<TTAdInventory.Ad> ads) {
                    StandInAd ad = new StandInAd(context, ads.get(0));
                    listener.onRewardVideoAdLoad(ad);
                    listener.onRewardVideoCached();
                    listener.onRewardVideoCached(ad);
                }

                @Override
                public void onError(CSJAdError error) {
                    listener.onError(error.getCode(), error.getMsg());
                }
            });
        }

        /** The splash is loaded, then rendered; the timeout is not waited out by the stand-in. */
        @Override
        public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeoutMs) {
            load(slot, new TTAdInventory.Answer() {
                @Override
                public void onAds(List<TTAdInventory.Ad> ads) {
                    StandInAd ad = new StandInAd(context, ads.get(0));
                    listener.onSplashLoadSuccess(ad);
                    if (ads.get(0).renderFails) {
                        listener.onSplashRenderFail(ad, new CSJAdError(107, "render failed"));
                    } else {
                        listener.onSplashRenderSuccess(ad);
                    }
                }

                @Override
                public void onError(CSJAdError error) {
                    listener.onSplashLoadFail(error);
                }
            });
        }
    }
}
