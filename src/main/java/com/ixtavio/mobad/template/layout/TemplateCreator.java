/*
 * Both static methods build a new SimpleTemplateView from the activity and the template id.
 * Neither reads the template config or the material config, so the wide and default calls return
 * the same kind of view.
 */
package com.ixtavio.mobad.template.layout;

import android.app.Activity;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.resource.config.TemplateConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * The video end-card layouts, wide or default: plain views of their template id.
 */
public class TemplateCreator {
    public static TemplateView createWide(Activity activity, TemplateConfig config, AdMaterialConfig materialConfig, int templateId) {
        return new SimpleTemplateView(activity, templateId);
    }

    public static TemplateView createDefault(Activity activity, TemplateConfig config, AdMaterialConfig materialConfig, int templateId) {
        return new SimpleTemplateView(activity, templateId);
    }
}
