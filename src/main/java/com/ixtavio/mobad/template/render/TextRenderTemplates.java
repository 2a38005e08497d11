/*
 * create and createB share one body, which builds a new SimpleTemplateView from the original
 * context and template id, ignoring the resolved context and the config.
 */
package com.ixtavio.mobad.template.render;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * Text render templates of the secondary factory: plain views of their template id.
 */
public class TextRenderTemplates {

    public static TemplateView create(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createB(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }
}
