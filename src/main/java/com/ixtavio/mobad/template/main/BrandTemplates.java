package com.ixtavio.mobad.template.main;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * Brand templates of the main factory: plain views of their template id.
 */
public class BrandTemplates {

    public static TemplateView create(Context context, TemplateSize size, int templateId, Context resolved, AdMaterialConfig config) {
        return new SimpleTemplateView(context, templateId);
    }
}
