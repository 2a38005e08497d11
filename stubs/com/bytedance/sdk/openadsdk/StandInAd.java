/* Stand-in for the ByteDance CSJ ad SDK (see TTAdInventory): the ad objects it hands out. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One served ad, of whichever kind it was loaded as. Its own view (express, splash, video) shows
 * the title: its first time on a window is the exposure, a tap is a click and a tap on its close
 * mark (content description "close") is a close or, for an express ad, a dislike. Shown full
 * screen it lays that view over the activity and plays its video for videoDuration seconds.
 */
final class StandInAd implements TTFeedAd, TTNativeExpressAd, CSJSplashAd, TTFullScreenVideoAd, TTRewardVideoAd {
    private final Context context;
    private final TTAdInventory.Ad ad;
    private View view;
    private boolean destroyed;
    private TTNativeAd.AdInteractionListener interactionListener;
    private VideoAdListener videoListener;
    private ExpressAdInteractionListener expressListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private SplashAdListener splashListener;
    private FullScreenVideoAdInteractionListener fullScreenListener;
    private RewardAdInteractionListener rewardListener;

    StandInAd(Context context, TTAdInventory.Ad ad) {
        this.context = context;
        this.ad = ad;
    }

    /** Runs task (if any) on the main thread later, unless the ad is destroyed by then. */
    private void post(final Runnable task, long delayMs) {
        TTAdInventory.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && null != task) {
                    task.run();
                }
            }
        }, delayMs);
    }

    private void onFirstAttach(final View target, final Runnable task) {
        if (target.isAttachedToWindow()) {
            post(task, 0);
            return;
        }
        target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                target.removeOnAttachStateChangeListener(this);
                post(task, 0);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** The ad's own view, made once: shown, tapped and closed through the given tasks. */
    private View view(Context ctx, Runnable onShow, final Runnable onClick, final Runnable onClose) {
        if (null != view) {
            return view;
        }
        FrameLayout root = new FrameLayout(ctx);
        TextView title = new TextView(ctx);
        title.setText(ad.title);
        root.addView(title);
        TextView close = new TextView(ctx);
        close.setText("x");
        close.setContentDescription("close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(onClose, 0);
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(onClick, 0);
            }
        });
        onFirstAttach(root, onShow);
        view = root;
        return root;
    }

    private long videoMs() {
        return (long) (ad.videoDuration * 1000);
    }

    // Bidding.

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return Collections.<String, Object>singletonMap("price", ad.price);
    }

    @Override
    public void win(Double price) {
        ad.winPrice = price;
    }

    @Override
    public void loss(Double price, String reason, String winBidder) {
        ad.lossPrice = price;
    }

    @Override
    public int getInteractionType() {
        return ad.interactionType;
    }

    // Feed ad.

    @Override
    public String getTitle() {
        return ad.title;
    }

    @Override
    public String getDescription() {
        return ad.desc;
    }

    @Override
    public String getButtonText() {
        return ad.buttonText;
    }

    @Override
    public int getImageMode() {
        return ad.imageMode;
    }

    @Override
    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        for (String url : ad.imageUrls) {
            images.add(new TTImage(url));
        }
        return images;
    }

    @Override
    public TTImage getIcon() {
        return null == ad.iconUrl ? null : new TTImage(ad.iconUrl);
    }

    @Override
    public double getVideoDuration() {
        return ad.videoDuration;
    }

    /** The video view of a video ad (mode 5 or 15/16): it plays once it is on a window. */
    @Override
    public View getAdView() {
        if (ad.imageMode != 5 && ad.imageMode != 15 && ad.imageMode != 16) {
            return null;
        }
        return view(context, new Runnable() {
            @Override
            public void run() {
                if (null == videoListener) {
                    return;
                }
                videoListener.onVideoLoad(StandInAd.this);
                videoListener.onVideoAdStartPlay(StandInAd.this);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ad.videoFails) {
                            videoListener.onVideoError(3, 0);
                        } else {
                            videoListener.onVideoAdComplete(StandInAd.this);
                        }
                    }
                }, videoMs());
            }
        }, null, null);
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        return null == ad.appName ? null : new ComplianceInfo(ad);
    }

    /** Taps on a click or creative view are clicks; the container's first time on a window is the show. */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, TTNativeAd.AdInteractionListener listener) {
        this.interactionListener = listener;
        List<View> views = new ArrayList<>(clickViews);
        if (null != creativeViews) {
            views.addAll(creativeViews);
        }
        for (View v : views) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View clicked) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            interactionListener.onAdClicked(clicked, StandInAd.this);
                            interactionListener.onAdCreativeClick(clicked, StandInAd.this);
                        }
                    }, 0);
                }
            });
        }
        onFirstAttach(container, new Runnable() {
            @Override
            public void run() {
                interactionListener.onAdShow(StandInAd.this);
            }
        });
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        this.videoListener = listener;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    // Express ad.

    @Override
    public void setSlideIntervalTime(int intervalMs) {
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.expressListener = listener;
    }

    @Override
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    @Override
    public void render() {
        final View express = view(context, new Runnable() {
            @Override
            public void run() {
                expressListener.onAdShow(view, ad.interactionType);
            }
        }, new Runnable() {
            @Override
            public void run() {
                expressListener.onAdClicked(view, ad.interactionType);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (null != dislikeCallback) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "not interested", false);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (ad.renderFails) {
                    expressListener.onRenderFail(express, "render failed", 107);
                } else {
                    // Reports a rendered size of 0 by 0, whereas the CSJ SDK passes the width and
                    // height of the rendered express view.
                    expressListener.onRenderSuccess(express, 0, 0);
                }
            }
        }, 0);
    }

    // Splash ad.

    @Override
    public View getSplashView() {
        return view(context, new Runnable() {
            @Override
            public void run() {
                splashListener.onSplashAdShow(StandInAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                splashListener.onSplashAdClick(StandInAd.this);
            }
        }, new Runnable() {
            @Override
            public void run() {
                splashListener.onSplashAdClose(StandInAd.this, 1);
            }
        });
    }

    @Override
    public void setSplashAdListener(SplashAdListener listener) {
        this.splashListener = listener;
    }

    // Full-screen and reward video: the same player, told apart by the listener that is set.

    @Override
    public void setShowDownLoadBar(boolean show) {
    }

    @Override
    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.fullScreenListener = listener;
    }

    @Override
    public void showFullScreenVideoAd(Activity activity) {
        play(activity);
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        play(activity);
    }

    private void play(Activity activity) {
        if (null != view) {
            return;
        }
        activity.addContentView(view(activity, new Runnable() {
            @Override
            public void run() {
                onVideoShow();
                post(new Runnable() {
                    @Override
                    public void run() {
                        onVideoEnd();
                    }
                }, videoMs());
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (null != fullScreenListener) {
                    fullScreenListener.onAdVideoBarClick();
                } else if (null != rewardListener) {
                    rewardListener.onAdVideoBarClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) view.getParent()).removeView(view);
                if (null != fullScreenListener) {
                    fullScreenListener.onAdClose();
                } else if (null != rewardListener) {
                    rewardListener.onAdClose();
                }
            }
        }), new ViewGroup.LayoutParams(-1, -1));
    }

    private void onVideoShow() {
        if (null != fullScreenListener) {
            fullScreenListener.onAdShow();
        } else if (null != rewardListener) {
            rewardListener.onAdShow();
        }
    }

    /** The video played to its end (or failed); a reward video then grants its reward or not. */
    private void onVideoEnd() {
        if (null != fullScreenListener) {
            if (!ad.videoFails) {
                fullScreenListener.onVideoComplete();
            }
        } else if (null != rewardListener) {
            if (ad.videoFails) {
                rewardListener.onVideoError();
                return;
            }
            rewardListener.onVideoComplete();
            // The reward amount of 1 and the name "reward" are fixed here, whereas the CSJ SDK
            // reports the reward amount and name set for the ad.
            rewardListener.onRewardVerify(ad.rewardValid, 1, "reward", 0, "");
            rewardListener.onRewardArrived(ad.rewardValid, 0, new Bundle());
        }
    }
}
