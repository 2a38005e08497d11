/*
 * Builds splash ad template views: each public create method passes its context, template id and
 * animation type to animated. animated makes a new SimpleTemplateView of that id and attaches at
 * most one 800 ms animation chosen by the type. Nothing is kept between calls.
 */
package com.ixtavio.mobad.template.splash;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;

/**
 * Splash templates: plain views of their template id, animated by their animation type.
 */
public class SplashAdTemplates {

    /**
     * BREATH pulses the view, SLIDE_UP slides it in from below, SPLASH fades it in, NONE keeps it
     * still.
     */
    static TemplateView animated(Context context, int templateId, AnimationType type) {
        SimpleTemplateView view = new SimpleTemplateView(context, templateId);
        // Stays null for NONE and for a null type, since every comparison below is then false, so
        // no animation is attached.
        Animation animation = null;
        if (AnimationType.BREATH == type) {
            // Scales from 100% to 105% about the view's centre (pivots 0.5); REVERSE with INFINITE
            // repeat grows it, shrinks it back and loops without end.
            animation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
        } else if (AnimationType.SLIDE_UP == type) {
            // Only Y moves: the view starts 1f of its own height below its place and ends at
            // offset 0.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        } else if (AnimationType.SPLASH == type) {
            animation = new AlphaAnimation(0f, 1f);
        }
        if (null != animation) {
            // For BREATH this is each half-cycle, so a full grow-and-shrink takes 1600 ms.
            animation.setDuration(800);
            view.setAnimation(animation);
        }
        return view;
    }

    /**
     * createC to createJ each hand their context, id and type straight to animated.
     */
    public static TemplateView createC(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }

    public static TemplateView createD(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }

    public static TemplateView createE(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }

    public static TemplateView createF(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }

    public static TemplateView createG(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }

    public static TemplateView createH(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }

    public static TemplateView createI(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }

    public static TemplateView createJ(Context context, int templateId, AnimationType type, AdMaterialConfig config) {
        return animated(context, templateId, type);
    }
}
