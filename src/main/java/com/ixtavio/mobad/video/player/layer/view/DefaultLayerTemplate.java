package com.ixtavio.mobad.video.player.layer.view;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * The default float layer of the video player: a plain view of its material type.
 */
public class DefaultLayerTemplate extends SimpleTemplateView {
    public DefaultLayerTemplate(Context context, int materialType, TemplateView.ClickAction clickAction, AdMaterialConfig config) {
        super(context, materialType);
        setClickAction(clickAction);
    }
}
