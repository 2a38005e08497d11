package com.ixtavio.mobad.video.player.layer.view;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * The vertical icon float layer of the video player (type 3): a plain view of its material type.
 */
public class VerticalIconTemplate extends SimpleTemplateView {
    public VerticalIconTemplate(Context context, int materialType, TemplateView.ClickAction clickAction, AdMaterialConfig config) {
        super(context, materialType);
        setClickAction(clickAction);
    }
}
