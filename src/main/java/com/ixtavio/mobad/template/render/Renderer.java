/*
 * Defines a chainable contract for an ad renderer: every setter returns the Renderer, so callers
 * can supply ad data, image or video player, click and progress callbacks, header, footer, layout
 * and style in one expression, then read the built View.
 */
package com.ixtavio.mobad.template.render;

import android.graphics.Bitmap;
import android.view.View;

import com.ixtavio.mobad.template.TemplateView.ClickAction;
import com.ixtavio.mobad.template.cmn.ViewOption;
import com.ixtavio.mobad.template.cmn.VideoPlayer;
import com.ixtavio.mobad.template.cmn.TemplateStyle;
import com.ixtavio.mobad.template.cmn.baseview.BaseViewListener;
import com.ixtavio.mobad.template.data.AdData;

public interface Renderer {
    /**
     * Receives the current playback position and total duration on each progress update.
     */
    interface ProgressListener{
        void onProgress(long videoTime,long duration);
    }
    Renderer setAction(ClickAction clickAction);
    /**
     * Overload that registers a progress callback rather than a click action.
     */
    Renderer setAction(ProgressListener listener);
    Renderer setData(AdData nativeAdData);
    Renderer setImage(Bitmap bitmap);
    Renderer setVideo(VideoPlayer videoView);
    View getView();
    Renderer setBaseView(BaseViewListener view);
    Renderer setFooter(ViewOption footer);
    Renderer setHeader(ViewOption header);
    Renderer setLayout(ViewOption layout);
    Renderer setStyle(TemplateStyle style);
}
