/*
 * Tries one template factory and falls back to another: the main factory gets the id first, and
 * the secondary one is asked only when the main one returns null. The same arguments go to both.
 * Both factories are made once per instance and reused on every call, and when neither knows the
 * id the result is null.
 */
package com.ixtavio.mobad.template.factory;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.resolver.ContextResolver;

/**
 * The non-splash templates: the main families first, then the render families.
 */
public class DefaultTemplateFactory implements TemplateFactory {

    private final TemplateFactory mainFactory = new MainTemplateFactory();
    private final TemplateFactory secondaryFactory = new SecondaryTemplateFactory();

    @Override
    public TemplateView createTemplate(Context context, int templateId, ContextResolver contextResolver, TemplateView.ClickAction clickAction, AdMaterialConfig taskConfig) {
        TemplateView template = mainFactory.createTemplate(context, templateId, contextResolver, clickAction, taskConfig);
        if (null == template) {
            template = secondaryFactory.createTemplate(context, templateId, contextResolver, clickAction, taskConfig);
        }
        return template;
    }
}
