/*
 * Base view for timed ad templates that steps through phases as playback progress arrives in
 * onProgress. The state field moves from 0 to 3 and calls the subclass hooks onFirstPhase,
 * onSecondPhase and onFinish at the seconds held in timePoints. Skippable views go straight from
 * the first phase to finish. Subclasses supply image, video, click action and data handling, and
 * can read the colors and the detached flag kept here.
 */
package com.ixtavio.mobad.template.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.ixtavio.mobad.template.TemplateView.ClickAction;
import com.ixtavio.mobad.template.cmn.ViewOption;
import com.ixtavio.mobad.template.cmn.VideoPlayer;
import com.ixtavio.mobad.template.cmn.baseview.BaseView;
import com.ixtavio.mobad.template.data.TemplateData;

public abstract class TimedTemplateView extends BaseView{
    private boolean skippable = true;
    protected int state = 0;
    protected boolean nearEnd;
    /**
     * Seconds at which phases advance: index 0 starts the first phase, index 1 the second phase
     * (or finish when skippable), and index 2 finishes.
     */
    private int[] timePoints = new int[]{2, 4, 7};
    /**
     * White with alpha 51 of 255, about 20% opacity.
     */
    protected int maskColor = ColorUtils.setAlphaComponent(Color.WHITE,51);
    protected int accentColor = Color.parseColor("#247CFF");
    protected boolean detached;

    public void setSkippable(boolean skippable){
        this.skippable = skippable;
    }

    public TimedTemplateView(Context context) {
        super(context);
    }

    public abstract void setImage(Bitmap bitmap);

    public abstract void setAction(ClickAction clickAction);

    public abstract void setVideo(VideoPlayer videoView);

    public void attach(ViewOption templateView) {
        ViewOption.apply(this,templateView);
    }

    public abstract void setData(TemplateData data);

    /**
     * Positions outside 0 to 2 throw ArrayIndexOutOfBoundsException.
     */
    protected int getTimePoint(int position){
        return this.timePoints[position];
    }

    // Steps through the phases at the configured seconds; when not skippable, finishes once playback is near its end
    public void onProgress(long videoTime, long duration){
        // Truncates to whole seconds, e.g. 4999 ms gives 4; steps match exact seconds only.
        int time = (int)videoTime / 1000;
        // Only non-skippable views that have not finished can end early. Example: duration 15000
        // and videoTime 13600 leave 1400 ≤ 1500, so onFinish runs. Once state is 3 this is false,
        // so onFinish is not repeated.
        this.nearEnd = duration - videoTime <= 1500L && state != 3 && !skippable;
        if (this.nearEnd) {
            onFinish();
            this.state = 3;
        } else {
            // Each step requires the previous state, so if no update lands in a step's second the
            // view stays in its current phase. For non-skippable views the near-end check can
            // still finish it.
            if (time == getTimePoint(0) && this.state == 0) {
                this.onFirstPhase();
                this.state = 1;
            } else if (time == getTimePoint(1) && this.state == 1) {
                if(skippable){
                    this.onFinish();
                    this.state = 3;
                }else{
                    this.onSecondPhase();
                    this.state = 2;
                }
            } else if (time == getTimePoint(2) && this.state == 2) {
                this.onFinish();
                this.state = 3;
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared and set around the window callbacks so subclasses can tell whether the view is
        // still attached.
        this.detached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.detached = true;
        super.onDetachedFromWindow();
    }
    protected abstract void onFirstPhase();

    protected abstract void onSecondPhase();

    protected abstract void onFinish();
}
