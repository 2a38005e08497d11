/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.AdInventory;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * A native ad of the inventory. Bound views report their taps as clicks, the bound container its
 * first time on a window as the exposure, and a video (pattern 2) plays for its duration.
 */
class NativeUnifiedADDataImpl implements NativeUnifiedADData {
    private final AdInventory.Ad ad;
    private NativeADEventListener listener;
    private boolean destroyed;

    NativeUnifiedADDataImpl(AdInventory.Ad ad) {
        this.ad = ad;
    }

    @Override
    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        if (null == ad.appName) {
            return null;
        }
        return new NativeUnifiedADAppMiitInfo() {
            @Override
            public String getPrivacyAgreement() {
                return ad.privacyUrl;
            }

            @Override
            public String getPermissionsUrl() {
                return ad.permissionsUrl;
            }

            @Override
            public String getDescriptionUrl() {
                return ad.descriptionUrl;
            }

            @Override
            public String getVersionName() {
                return ad.versionName;
            }

            @Override
            public String getAuthorName() {
                return ad.authorName;
            }

            @Override
            public String getAppName() {
                return ad.appName;
            }
        };
    }

    @Override
    public int getAdPatternType() {
        return ad.patternType;
    }

    @Override
    public String getIconUrl() {
        return ad.iconUrl;
    }

    @Override
    public List<String> getImgList() {
        return ad.imgList;
    }

    @Override
    public String getImgUrl() {
        return ad.imgUrl;
    }

    @Override
    public String getTitle() {
        return ad.title;
    }

    @Override
    public String getDesc() {
        return ad.desc;
    }

    @Override
    public int getPictureWidth() {
        return ad.pictureWidth;
    }

    @Override
    public int getPictureHeight() {
        return ad.pictureHeight;
    }

    @Override
    public boolean isAppAd() {
        return ad.appAd;
    }

    @Override
    public int getVideoDuration() {
        return ad.videoDuration;
    }

    @Override
    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        bindAdToView(context, container, params, clickViews, null);
    }

    /**
     * Context and params go unused, so this stub adds no ad logo to the container, while the SDK
     * places its logo there with these params.
     */
    @Override
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> creativeViews) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (destroyed || null == listener) {
                    return;
                }
                if (listener instanceof NativeADEventListenerWithClickInfo) {
                    ((NativeADEventListenerWithClickInfo) listener).onADClicked(view);
                } else {
                    listener.onADClicked();
                }
            }
        };
        for (List<View> views : java.util.Arrays.asList(clickViews, creativeViews)) {
            if (null != views) {
                for (View view : views) {
                    view.setOnClickListener(onClick);
                }
            }
        }
        container.setExposureTask(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && null != listener) {
                    listener.onADExposed();
                }
            }
        });
    }

    /**
     * The mediaView and option go unused, so no video is drawn and only the listener hears of
     * play, while the SDK plays the video inside mediaView as option sets it.
     */
    @Override
    public void bindMediaView(MediaView mediaView, VideoOption option, final NativeADMediaListener media) {
        if (2 != ad.patternType) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                media.onVideoInit();
                media.onVideoLoading();
                if (0 != ad.videoErrorCode) {
                    media.onVideoError(new AdError(ad.videoErrorCode, "video play error"));
                    return;
                }
                media.onVideoReady();
                media.onVideoLoaded(ad.videoDuration);
                media.onVideoStart();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            media.onVideoCompleted();
                        }
                    }
                }, ad.videoDuration);
            }
        });
    }

    @Override
    public void resume() {
        // The stand-in's video is never paused, so there is nothing to resume.
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    @Override
    public int getECPM() {
        return ad.ecpm;
    }

    @Override
    public void setBidECPM(int price) {
        ad.bidEcpm = price;
    }

    @Override
    public void sendWinNotification(int price) {
        ad.winPrice = price;
    }

    /**
     * The reason and network id are ignored and only the price is kept, while the SDK sends them
     * with its loss report.
     */
    @Override
    public void sendLossNotification(int price, int reason, String adnId) {
        ad.lossPrice = price;
    }
}
