/*
 * create and createB each return a new SimpleTemplateView built from the original context and
 * template id. The resolved context, the size and the config are never read, so the two methods
 * behave alike.
 */
package com.ixtavio.mobad.template.main;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * Swipe templates of the main factory: plain views of their template id.
 */
public class SwipeTemplates {

    public static TemplateView create(Context context, TemplateSize size, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createB(Context context, TemplateSize size, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }
}
