/*
 * Builds and drives a skip bar inside a caller-supplied container. The constructor creates a sound
 * icon, tip text, divider and skip button and adds them to the container. updateSkipState then
 * decides whether the container shows and which children are visible. setSoundOn swaps the icon
 * between sound-on and sound-off drawables.
 */
package com.ixtavio.mobad.template.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.R;
import com.ixtavio.mobad.template.cmn.baseview.BaseImageView;
import com.ixtavio.mobad.template.cmn.baseview.BaseTextView;

public class SkipBar{
    private Context context;
    private SkipListener listener;
    private BaseImageView soundIcon;
    private View divider;
    private TextView tipText;
    private BaseTextView skipText;
    private ViewGroup container;

    /**
     * Builds the bar's views in the container: sound icon, tip text, divider and skip button.
     */
    public SkipBar(ViewGroup container) {
        this.context = container.getContext();
        this.container = container;
        this.soundIcon = new BaseImageView(context);
        this.tipText = new TextView(context);
        this.divider = new View(context);
        this.skipText = new BaseTextView(context);
        // Children are appended in this order, so they sit at indexes 0 to 3 of the container.
        container.addView(soundIcon);
        container.addView(this.tipText);
        container.addView(divider);
        container.addView(skipText);
    }

    public void setListener(SkipListener listener) {
        this.listener = listener;
    }

    /**
     * State 0 means no button: the bar is hidden when tips are disabled or the tip text is empty,
     * and otherwise shows only the tip. State 1 labels the button "skip ad", state 2 "VIP
     * ad-free", and any other state hides it. Example: state 1 with enable false shows the button
     * with no tip and no divider.
     */
    public void updateSkipState(int state, boolean enable, String tipText) {
        if (state == 0 && !enable) {
            container.setVisibility(View.GONE);
        } else if (state == 0 && TextUtils.isEmpty(tipText)) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            this.tipText.setVisibility(enable ? View.VISIBLE : View.GONE);
            this.tipText.setText(tipText);
            // Records whether a button is shown, for the divider rule below.
            boolean haveBut = true;
            if (state == 1) {
                this.skipText.setText("跳过广告");
                this.skipText.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                this.skipText.setText("VIP免广告");
                this.skipText.setVisibility(View.VISIBLE);
            } else {
                this.skipText.setVisibility(View.GONE);
                haveBut = false;
            }

            // 分割线在提示文字显示且跳过类型为跳过广告或VIP免广告时展示
            this.divider.setVisibility(enable && haveBut ? View.VISIBLE : View.GONE);

        }
    }
    public void setSoundOn(boolean on){
        // The drawable is looked up from resources again on every call.
        if(on)
            soundIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.opos_mobad_drawable_sound_on));
        else
            soundIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.opos_mobad_drawable_sound_off));
    }
    public interface SkipListener {
    }
}
