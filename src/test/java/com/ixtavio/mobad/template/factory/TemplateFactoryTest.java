/*
 * Checks that the main, secondary and splash template factories turn a template id into a
 * TemplateView whose style is that id and whose clicks reach the given click action. recorder
 * supplies a click action that logs call names, and resolver logs each context it is asked for, so
 * tests can see whether a factory consulted it. Unknown ids give null from every factory except
 * the splash one, which hands ids it lacks to the default factory.
 */
package com.ixtavio.mobad.template.factory;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.resolver.ContextResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplateFactoryTest {

    /**
     * A click action recording the names of the calls it gets.
     */
    public static TemplateView.ClickAction recorder(final List<String> calls) {
        // A dynamic proxy for the interface: every call appends the method's name and returns
        // null.
        return (TemplateView.ClickAction) Proxy.newProxyInstance(TemplateView.class.getClassLoader(),
                new Class<?>[]{TemplateView.ClickAction.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    private final List<Context> resolved = new ArrayList<>();
    /**
     * Logs the context passed in and answers with the activity; the size of resolved shows how
     * many times a factory used it.
     */
    private final ContextResolver resolver = context -> {
        resolved.add(context);
        return activity;
    };

    /**
     * The view is the one for the id and taps on it reach the click action.
     */
    private void assertTemplate(TemplateView template, int templateId) {
        // The style must equal the requested id, and a click on the view must have just called
        // onViewClick.
        assertEquals(templateId, template.getStyle());
        template.getView().performClick();
        assertEquals("onViewClick", calls.get(calls.size() - 1));
    }

    @Test
    public void mainFactoryBuildsTheTemplateWithItsClickAction() {
        assertTemplate(new MainTemplateFactory().createTemplate(activity, 84, null, recorder(calls), null), 84);
        // Template 84 never asks the resolver; 2049 asks it exactly once.
        assertTrue(resolved.isEmpty());
        assertTemplate(new MainTemplateFactory().createTemplate(activity, 2049, resolver, recorder(calls), null), 2049);
        assertEquals(1, resolved.size());
    }

    @Test
    public void secondaryFactoryBuildsRenderTemplates() {
        assertTemplate(new SecondaryTemplateFactory().createTemplate(activity, 2102, resolver, recorder(calls), null), 2102);
        assertEquals(1, resolved.size());
    }

    @Test
    public void unknownIdsGiveNull() {
        TemplateView.ClickAction action = recorder(calls);
        // No template for these ids, and building nothing touches the click action.
        assertNull(new MainTemplateFactory().createTemplate(activity, 27, null, action, null));
        assertNull(new SecondaryTemplateFactory().createTemplate(activity, 84, null, action, null));
        assertNull(new SplashTemplateFactory().createTemplate(activity, 1, null, action, null));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void splashIdsGetTheirAnimation() {
        SplashTemplateFactory factory = new SplashTemplateFactory();
        // 64 scales, 2042 translates and 69 fades in.
        TemplateView breath = factory.createTemplate(activity, 64, null, recorder(calls), null);
        assertTemplate(breath, 64);
        assertTrue(breath.getView().getAnimation() instanceof ScaleAnimation);
        assertTrue(factory.createTemplate(activity, 2042, resolver, recorder(calls), null).getView().getAnimation() instanceof TranslateAnimation);
        assertTrue(factory.createTemplate(activity, 69, resolver, recorder(calls), null).getView().getAnimation() instanceof AlphaAnimation);
        // 2041 shares 63's creator (SPLASH) but has no animation of its own.
        assertNull(factory.createTemplate(activity, 2041, null, recorder(calls), null).getView().getAnimation());
    }

    @Test
    public void unknownSplashIdsFallBackToTheDefaultFactory() {
        SplashTemplateFactory factory = new SplashTemplateFactory();
        // Neither 2150 nor 2115 is a splash id, yet both come back built with their own style.
        assertTemplate(factory.createTemplate(activity, 2150, null, recorder(calls), null), 2150);
        assertTemplate(factory.createTemplate(activity, 2115, resolver, recorder(calls), null), 2115);
    }
}
