package com.ixtavio.mobad.template.render;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * The error layer of the video player (float-layer type 6): a plain view of its type.
 */
public class AdErrorUtil {
    public static TemplateView create(Context context, AdMaterialConfig config, int materialType) {
        return new SimpleTemplateView(context, materialType);
    }
}
