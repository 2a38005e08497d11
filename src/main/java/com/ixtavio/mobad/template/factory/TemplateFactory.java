package com.ixtavio.mobad.template.factory;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.resolver.ContextResolver;

/**
 * Builds the template view for a template id, or null when it has none for that id.
 */
public interface TemplateFactory {
    TemplateView createTemplate(Context context, int templateId, ContextResolver contextResolver, TemplateView.ClickAction clickAction, AdMaterialConfig taskConfig);
}
