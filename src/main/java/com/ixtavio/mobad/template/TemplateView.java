package com.ixtavio.mobad.template;

import android.view.View;

import com.ixtavio.mobad.template.data.TemplateAdData;

import java.util.Map;

/**
 * A template ad view built by the template factories. Its taps and render results go to the
 * {@link ClickAction} set on it.
 */
public interface TemplateView {

    View getView();

    int getStyle();

    void setClickAction(ClickAction clickAction);

    /** Fills the view with data; the result goes to the click action's onRenderSuccess or onRenderFail. */
    void render(TemplateAdData data);

    void destroy();

    /**
     * What a template reports: show extras, clicks by area, video progress and the render result.
     */
    interface ClickAction {
        void onExtraInfo(Map<String, String> extra);

        void onClick(int[] location);

        void onBlankClick(int[] location);

        void onAreaClick(int area, int[] location);

        void onViewClick(View view, int[] location);

        void onIconClick(View view, int[] location);

        void onTitleClick(View view, int[] location);

        void onDescClick(View view, int[] location);

        void onImageClick(View view, int[] location);

        void onButtonClick(View view, int[] location);

        void onVideoClick(View view, int[] location);

        void onCloseClick(View view, int[] location);

        void onPrivacyClick(View view, int[] location);

        void onPermissionClick(View view, int[] location);

        void onAppDescClick(View view, int[] location);

        void onClickGuard(View view, int[] location, boolean disallowClick);

        void onVisibilityChanged(View view, int state, boolean inClick);

        void onError(int code, String msg);

        void onVideoProgress(long current, long total);

        void onVideoPause(long current, long total);

        void onVideoResume(long current, long total);

        void onVideoComplete(long current, long total);

        void onRenderSuccess();

        void onRenderFail(int code);

        void onDecodeFailed(int code);

        /** The template's feedback control: only the ads that offer feedback act on it. */
        default void onFeedbackClick(View view, int[] location) {
        }
    }
}
