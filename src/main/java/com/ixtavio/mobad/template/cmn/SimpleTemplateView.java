package com.ixtavio.mobad.template.cmn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.data.TemplateAdData;

/**
 * The plain template view every template family builds: a frame for one template id (its style)
 * that passes a tap on it to the click action as a view click.
 */
public class SimpleTemplateView extends FrameLayout implements TemplateView {

    private final int style;
    private ClickAction clickAction;

    public SimpleTemplateView(Context context, int style) {
        super(context);
        this.style = style;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickAction action = clickAction;
                if (null != action) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    action.onViewClick(view, location);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    /** A plain frame has no content to fill, so it always renders. */
    @Override
    public void render(TemplateAdData data) {
        if (null != clickAction) {
            clickAction.onRenderSuccess();
        }
    }

    @Override
    public void destroy() {
        clickAction = null;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
