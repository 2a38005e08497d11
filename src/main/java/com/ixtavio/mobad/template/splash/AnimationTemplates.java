/*
 * Three static entry points that each pass the context, the template id and the animation type to
 * SplashAdTemplates.animated and return its view. The resolved context and the material config are
 * dropped, and the bodies are identical, so create, createB and createC make the same call for the
 * same inputs.
 */
package com.ixtavio.mobad.template.splash;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;

/**
 * Animated splash templates: plain views of their template id, animated by their animation type.
 */
public class AnimationTemplates {

    public static TemplateView create(Context context, int templateId, Context resolved, AnimationType type, AdMaterialConfig config) {
        return SplashAdTemplates.animated(context, templateId, type);
    }

    public static TemplateView createB(Context context, int templateId, Context resolved, AnimationType type, AdMaterialConfig config) {
        return SplashAdTemplates.animated(context, templateId, type);
    }

    public static TemplateView createC(Context context, int templateId, Context resolved, AnimationType type, AdMaterialConfig config) {
        return SplashAdTemplates.animated(context, templateId, type);
    }
}
