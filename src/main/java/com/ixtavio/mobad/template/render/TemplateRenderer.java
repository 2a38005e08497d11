package com.ixtavio.mobad.template.render;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * The rendered float layers of the video player (types 7 and 8): plain views of their type.
 */
public class TemplateRenderer {
    public static TemplateView createDefault(Context context, AdMaterialConfig config, int materialType) {
        return new SimpleTemplateView(context, materialType);
    }

    public static TemplateView createVariant(Context context, AdMaterialConfig config, int materialType) {
        return new SimpleTemplateView(context, materialType);
    }
}
