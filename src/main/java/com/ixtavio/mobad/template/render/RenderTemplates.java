/*
 * Ten static builders, create and createB through createJ, each return a new SimpleTemplateView
 * made from the caller's context and the template id. None of them reads the resolved context or
 * the material config. Unlike the main-template builders, these take no TemplateSize. Because
 * every body is the same, different methods give matching views for equal arguments.
 */
package com.ixtavio.mobad.template.render;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * Render templates of the secondary factory: plain views of their template id.
 */
public class RenderTemplates {

    /**
     * The view is built with the original context; the resolved context passed alongside it plays
     * no part.
     */
    public static TemplateView create(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createB(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createC(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createD(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createE(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createF(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createG(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createH(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    public static TemplateView createI(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }

    /**
     * As with the other variants, resolved and config may be null, since neither is touched.
     */
    public static TemplateView createJ(Context context, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }
}
