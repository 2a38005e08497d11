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

    /** Whether the network plays video in this item. */
    default boolean isSupportVideo() {
        return false;
    }

    /** Whether the item may still be shown. */
    default boolean isAdValid() {
        return true;
    }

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

    default String getPermissionsUrl() {
        return null;
    }

    default int getPermissionsVersion() {
        return 0;
    }

    default String getDeepLink() {
        return null;
    }

    default int getAdType() {
        return 0;
    }

    default String getExtraInfo() {
        return null;
    }

    default int getInteractionType() {
        return 0;
    }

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
