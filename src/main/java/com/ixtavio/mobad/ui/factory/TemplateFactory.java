package com.ixtavio.mobad.ui.factory;

import android.content.Context;

import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.factory.DefaultTemplateFactory;
import com.ixtavio.mobad.template.resolver.ContextResolver;

/**
 * The SDK's own template views of native template ads, by template id (the main families, then
 * the render families).
 */
public class TemplateFactory {

    private static final TemplateFactory INSTANCE = new TemplateFactory();

    private final com.ixtavio.mobad.template.factory.TemplateFactory factory = new DefaultTemplateFactory();

    public static TemplateFactory getInstance() {
        return INSTANCE;
    }

    /**
     * The view for the template id with its click action set, or null when the SDK has no template
     * of that id. The templates that ask for a context beyond the one given get the same one; none
     * of them varies by the special id or the video player type.
     */
    public TemplateView createNativeTemplate(Context context, int templateId, int specialId, int videoPlayerType, TemplateView.ClickAction clickAction) {
        return factory.createTemplate(context, templateId, new ContextResolver() {
            @Override
            public Context resolve(Context ctx) {
                return ctx;
            }
        }, clickAction, null);
    }
}
