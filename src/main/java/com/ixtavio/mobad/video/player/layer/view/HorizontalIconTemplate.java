package com.ixtavio.mobad.video.player.layer.view;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * The horizontal icon float layer of the video player (type 4): a plain view of its material type.
 */
public class HorizontalIconTemplate extends SimpleTemplateView {
    public HorizontalIconTemplate(Context context, int materialType, TemplateView.ClickAction clickAction, AdMaterialConfig config) {
        super(context, materialType);
        setClickAction(clickAction);
    }
}
