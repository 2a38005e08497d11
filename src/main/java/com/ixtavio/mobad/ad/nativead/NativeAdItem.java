package com.ixtavio.mobad.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * One self-rendered native ad: its materials, and the binding of the host's views to it.
 */
public interface NativeAdItem {
    String getTitle();

    String getDesc();

    List<NativeAdData> getIconList();

    List<NativeAdData> getImageList();

    int getAdStyle();

    boolean isSupportVideo();

    String getSourceName();

    String getButtonText();

    void setAdInteraction(AdInteraction interaction);

    /** clickViews and creativeViews report their clicks as area 2 and 1. */
    void bindAdToView(Context context, FrameLayout container, BindParams bindParams, List<View> clickViews, List<View> creativeViews);

    void bindMediaView(Context context, FrameLayout container, AdMediaCallback mediaCallback);

    boolean isValid(String token);

    void destroy();

    void bindComplianceView(Context context, List<View> dialogClickViews, ViewCallback dialogCallback, List<View> miitClickViews, ViewCallback miitCallback);

    void bindComplianceViews(Context context, List<View> dialogClickViews, ViewCallback dialogCallback, List<View> permissionsClickViews, ViewCallback permissionsCallback, List<View> miitClickViews, ViewCallback miitCallback);

    AppDetailInfo getAppDetailInfo();

    String getPermissionsUrl();

    int getPermissionsVersion();

    int getVideoDuration();

    NativeAdData getMaterialInfo();

    int getPrice();

    int getEcpm();

    void reportWin(int price);

    void reportLoss(int winPrice, String lossReason, int adnId);

    void setExposureEcpm(int ecpm);

    /** A compliance view's tap, and the dismissal of the page it opened. */
    interface ViewCallback {
        void onClick(View view);

        void onDismiss();
    }
}
