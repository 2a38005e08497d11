/*
 * Builds splash-screen ad views by sending each recognised id to a SplashAdTemplates or
 * AnimationTemplates builder. Each builder also gets an animation type that animationTypeFor
 * derives from the same id, and then the click action is attached. Several ids share one builder
 * and differ only in that animation type. Any id the switch does not match is handed to a
 * DefaultTemplateFactory, whose result is returned as is.
 */
package com.ixtavio.mobad.template.factory;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.splash.AnimationTemplates;
import com.ixtavio.mobad.template.splash.AnimationType;
import com.ixtavio.mobad.template.splash.SplashAdTemplates;
import com.ixtavio.mobad.template.resolver.ContextResolver;

public class SplashTemplateFactory implements TemplateFactory {

    /**
     * Maps an id to its animation, and any id not listed gets NONE. For example, 63, 64 and 2041
     * all reach createD, but with SPLASH, BREATH and NONE respectively.
     */
    private static final AnimationType animationTypeFor(final int templateId) {
        switch (templateId) {
            case 2026:
            case 64:
            case 67:
            case 70:
            case 2052:
            case 2064:
            case 2075: {
                return AnimationType.BREATH;
            }
            case 2042: {
                return AnimationType.SLIDE_UP;
            }
            case 63:
            case 66:
            case 69:
            case 72:
            case 2051: {
                return AnimationType.SPLASH;
            }
            default:
                break;
        }
        return AnimationType.NONE;
    }

    /**
     * Each splash factory owns one DefaultTemplateFactory, created with it and reused for every id
     * this class does not handle.
     */
    private DefaultTemplateFactory fallbackFactory = new DefaultTemplateFactory();

    @Override
    public TemplateView createTemplate(final Context context, final int templateId, final ContextResolver contextResolver, final TemplateView.ClickAction clickAction, final AdMaterialConfig taskConfig) {
        // Starts as null so the check after the switch can tell whether any case matched; the
        // switch has no default.
        TemplateView template = null;
        switch (templateId) {
            case 60: {
                // Id 60 is not listed in animationTypeFor, so createC receives NONE.
                template = SplashAdTemplates.createC(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 63:
            case 64:
            case 2041: {
                // For case groups like this one, the animation is looked up per id rather than per
                // group, which is what lets grouped ids share a builder yet animate differently.
                template = SplashAdTemplates.createD(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 66:
            case 67:
            case 2121: {
                // 66 gets SPLASH, 67 gets BREATH and 2121 gets NONE.
                template = SplashAdTemplates.createE(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 69: {
                // Ids 69 and 70 both call AnimationTemplates.create, but get SPLASH and BREATH
                // respectively. The animation builders also take the resolved context, so
                // contextResolver must be non-null for 69, 70, 72 and 2042.
                template = AnimationTemplates.create(context, templateId, contextResolver.resolve(context), animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 70: {
                template = AnimationTemplates.create(context, templateId, contextResolver.resolve(context), animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 72: {
                template = AnimationTemplates.createB(context, templateId, contextResolver.resolve(context), animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 2026:
            case 2120:
            case 2122:
            case 2123:
            case 2024: {
                // Of these five ids only 2026 gets BREATH; 2120, 2122, 2123 and 2024 get NONE.
                template = SplashAdTemplates.createF(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 2042: {
                template = AnimationTemplates.createC(context, templateId, contextResolver.resolve(context), animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 2051:
            case 2052:
            case 2053: {
                // 2051 gets SPLASH, 2052 gets BREATH and 2053 gets NONE.
                template = SplashAdTemplates.createG(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 2058: {
                template = SplashAdTemplates.createH(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 2061:
            case 2064: {
                // 2064 gets BREATH and 2061 gets NONE, and the same split holds for 2075 and 2073
                // below.
                template = SplashAdTemplates.createI(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
            case 2073:
            case 2075: {
                template = SplashAdTemplates.createJ(context, templateId, animationTypeFor(templateId), taskConfig);
                template.setClickAction(clickAction);
                break;
            }
        }
        // Null here means no case matched, since a null from a builder would already have thrown
        // at setClickAction. The fallback receives exactly the same arguments, click action
        // included, and its answer is returned unchanged.
        if (null == template) {
            //try to create other types of templates.
            template = fallbackFactory.createTemplate(context, templateId, contextResolver, clickAction, taskConfig);
        }
        return template;
    }
}
