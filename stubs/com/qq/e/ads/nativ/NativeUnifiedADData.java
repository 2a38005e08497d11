/* Stand-in for the Tencent GDT (YLH) ad SDK (see com.qq.e.comm.AdInventory). */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBidding;

import java.util.List;

/** One self-rendered native ad: its materials, and the binding of the app's views to it. */
public interface NativeUnifiedADData extends IBidding {
    NativeUnifiedADAppMiitInfo getAppMiitInfo();

    int getAdPatternType();

    String getIconUrl();

    List<String> getImgList();

    String getImgUrl();

    String getTitle();

    String getDesc();

    int getPictureWidth();

    int getPictureHeight();

    boolean isAppAd();

    int getVideoDuration();

    void setNativeAdEventListener(NativeADEventListener listener);

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews);

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> creativeViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void resume();

    void destroy();
}
