/*
 * Builds rendered ad views for a small set of template ids, choosing among text, general and
 * countdown render families. Unlike the main factory, no size is passed. Each builder gets the
 * context, the id, the context from contextResolver.resolve(context) and the material config,
 * after which the caller's click action is attached and the view is returned. Unmatched ids return
 * null without touching the resolver.
 */
package com.ixtavio.mobad.template.factory;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.resolver.ContextResolver;
import com.ixtavio.mobad.template.render.CountdownRenderTemplates;
import com.ixtavio.mobad.template.render.RenderTemplates;
import com.ixtavio.mobad.template.render.TextRenderTemplates;

/**
 * Stateless: every call works only from its arguments.
 */
public class SecondaryTemplateFactory implements TemplateFactory {

    /**
     * Every recognised id resolves the context before building, so contextResolver must be
     * non-null for all of them. Each builder must also return non-null, because setClickAction is
     * called on its result straight away.
     */
    @Override
    public TemplateView createTemplate(final Context context, final int templateId, final ContextResolver contextResolver, final TemplateView.ClickAction clickAction, final AdMaterialConfig taskConfig) {
        switch (templateId) {
            case 27: {
                // Text renders 27 and 28 map to create and createB.
                TemplateView template = TextRenderTemplates.create(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 28: {
                TemplateView template = TextRenderTemplates.createB(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2028: {
                TemplateView template = RenderTemplates.create(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2029: {
                // RenderTemplates variant letters do not follow id order: 2029 goes to createC and
                // 2030 to createB, while 2028 and 2031 go to create and createD.
                TemplateView template = RenderTemplates.createC(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2030: {
                TemplateView template = RenderTemplates.createB(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2031: {
                TemplateView template = RenderTemplates.createD(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2082: {
                // The later render ids 2082, 2084, 2085, 2086, 2087 and 2102 take the variants E
                // through J in ascending order.
                TemplateView template = RenderTemplates.createE(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2084: {
                TemplateView template = RenderTemplates.createF(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2085: {
                TemplateView template = RenderTemplates.createG(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2086: {
                TemplateView template = RenderTemplates.createH(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2087: {
                TemplateView template = RenderTemplates.createI(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2102: {
                TemplateView template = RenderTemplates.createJ(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2114: {
                // Countdown renders use ids 2114 and 2115, mapped to create and createB.
                TemplateView template = CountdownRenderTemplates.create(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2115: {
                TemplateView template = CountdownRenderTemplates.createB(context, templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            // Null signals that this factory has no render template for the id.
            default: {
                return null;
            }
        }
    }
}
