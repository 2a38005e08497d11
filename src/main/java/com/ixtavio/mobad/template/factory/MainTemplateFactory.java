/*
 * Builds the ad view for a main-slot template id by picking one creation method from a family of
 * template classes, such as image, video, text, flip or button layouts. Each recognised id calls
 * its builder with the context, a size from TemplateSize.sizeOf(context), the id itself and the
 * material config. Some families also receive the context returned by the ContextResolver. The
 * built view then gets the caller's click action and is returned at once, and no state is kept
 * between calls. Ids with no case yield null and touch neither the resolver nor the click action.
 */
package com.ixtavio.mobad.template.factory;

import android.content.Context;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.main.ButtonTemplates;
import com.ixtavio.mobad.template.main.BrandTemplates;
import com.ixtavio.mobad.template.main.CardTemplates;
import com.ixtavio.mobad.template.main.ComboTemplates;
import com.ixtavio.mobad.template.main.FloatTemplates;
import com.ixtavio.mobad.template.main.FlipTemplates;
import com.ixtavio.mobad.template.main.GridTemplates;
import com.ixtavio.mobad.template.main.ImageTemplates;
import com.ixtavio.mobad.template.main.InteractTemplates;
import com.ixtavio.mobad.template.main.LandscapeTemplates;
import com.ixtavio.mobad.template.main.PanelTemplates;
import com.ixtavio.mobad.template.main.PopTemplates;
import com.ixtavio.mobad.template.main.RotateTemplates;
import com.ixtavio.mobad.template.main.ShakeTemplates;
import com.ixtavio.mobad.template.main.SlideTemplates;
import com.ixtavio.mobad.template.main.SwipeTemplates;
import com.ixtavio.mobad.template.main.TemplateSize;
import com.ixtavio.mobad.template.main.TextTemplates;
import com.ixtavio.mobad.template.main.TiltTemplates;
import com.ixtavio.mobad.template.main.VideoTemplates;
import com.ixtavio.mobad.template.main.ZoomTemplates;
import com.ixtavio.mobad.template.resolver.ContextResolver;

/**
 * Holds no fields, so each call's result depends only on its arguments and one instance can be
 * reused for any number of calls.
 */
public class MainTemplateFactory implements TemplateFactory {

    /**
     * Returns the view built for templateId, or null when the id matches no case. Within a case
     * the steps run in a fixed order: size lookup, optional context resolution, the builder call,
     * then setClickAction on the result. The builder must therefore return a non-null view, or
     * this method throws NullPointerException before anything is returned.
     */
    @Override
    public TemplateView createTemplate(final Context context, final int templateId, final ContextResolver contextResolver, final TemplateView.ClickAction clickAction, final AdMaterialConfig taskConfig) {
        // Ids are neither contiguous nor grouped by family. For example 84, 2094, 2124, 2128, 2133
        // and 2143 all go to ImageTemplates, but to create, createB, createC, createD, createF and
        // createE respectively. Supporting a new id means adding a case here that names both the
        // family and the variant method.
        switch (templateId) {
            case 84: {
                // TemplateSize.sizeOf is called afresh inside each case rather than once before
                // the switch, so an unknown id returns null without ever computing a size.
                TemplateView template = ImageTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                // The click action is attached after construction and is not an argument to any
                // builder; whatever the caller passed, including null, is forwarded to
                // setClickAction unchanged.
                template.setClickAction(clickAction);
                return template;
            }
            case 94: {
                TemplateView template = VideoTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 96: {
                // Ids 94 and 96 share VideoTemplates but use different variants. The id is still
                // passed on, so the builder can read which one was requested.
                TemplateView template = VideoTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 97: {
                // Pop is one of the families that also takes contextResolver.resolve(context). The
                // resolver is dereferenced only in such cases, so a null resolver works for an id
                // like 84 but throws NullPointerException for 97.
                TemplateView template = PopTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 99: {
                TemplateView template = TextTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 100: {
                // Text ids 99, 100 and 2142 map to create, createB and createC, following the
                // order of the ids.
                TemplateView template = TextTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 102: {
                TemplateView template = InteractTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 103: {
                // Interact ids 102 and 103 map to create and createB.
                TemplateView template = InteractTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 105: {
                TemplateView template = TiltTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 109: {
                TemplateView template = LandscapeTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 113: {
                TemplateView template = CardTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 115: {
                // Combo, like Pop, Tilt, Zoom, Grid 2049, Float, Swipe, Brand and Panel, needs the
                // resolved context in addition to the size.
                TemplateView template = ComboTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 120: {
                TemplateView template = ShakeTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 123: {
                TemplateView template = ZoomTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2049: {
                // Grid id 2049 resolves the context, while grid id 2126 calls createBasic without
                // it, so the two grid variants place different demands on the resolver.
                TemplateView template = GridTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2079: {
                // Rotate ids 2079 and 2099 map to create and createB.
                TemplateView template = RotateTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2091: {
                // Flip variants do not follow id order: 2091 goes to create, 2136 to createB, 2127
                // to createC and 2132 to createD.
                TemplateView template = FlipTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2094: {
                TemplateView template = ImageTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2097: {
                // Slide variants also do not follow id order: 2097 goes to create, 2138 to
                // createB, 2130 to createC and 2146 to createD.
                TemplateView template = SlideTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2099: {
                TemplateView template = RotateTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2124: {
                TemplateView template = ImageTemplates.createC(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2126: {
                TemplateView template = GridTemplates.createBasic(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2127: {
                TemplateView template = FlipTemplates.createC(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2128: {
                TemplateView template = ImageTemplates.createD(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2129: {
                // Float ids 2134 and 2129 map to create and createB, and both resolve the context.
                TemplateView template = FloatTemplates.createB(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2130: {
                TemplateView template = SlideTemplates.createC(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2131: {
                // Video ids run 94 to create, 96 to createB, 2139 to createC and 2131 to createD.
                TemplateView template = VideoTemplates.createD(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2132: {
                TemplateView template = FlipTemplates.createD(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2133: {
                TemplateView template = ImageTemplates.createF(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2134: {
                TemplateView template = FloatTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2135: {
                // Swipe ids 2145 and 2135 map to create and createB, and both resolve the context.
                TemplateView template = SwipeTemplates.createB(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2136: {
                TemplateView template = FlipTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2138: {
                TemplateView template = SlideTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2139: {
                TemplateView template = VideoTemplates.createC(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2141: {
                TemplateView template = BrandTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2142: {
                TemplateView template = TextTemplates.createC(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2143: {
                TemplateView template = ImageTemplates.createE(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2144: {
                // Card ids 113 and 2144 map to create and createB.
                TemplateView template = CardTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2145: {
                TemplateView template = SwipeTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2146: {
                TemplateView template = SlideTemplates.createD(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2147: {
                // Button variants do not follow id order: 2150 goes to create, 2148 to createB,
                // 2151 to createC and 2147 to createD.
                TemplateView template = ButtonTemplates.createD(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2148: {
                TemplateView template = ButtonTemplates.createB(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2150: {
                TemplateView template = ButtonTemplates.create(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2151: {
                TemplateView template = ButtonTemplates.createC(context, TemplateSize.sizeOf(context), templateId, taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2152: {
                // Panel ids 2152 and 2153 map to create and createB, and both resolve the context.
                TemplateView template = PanelTemplates.create(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            case 2153: {
                TemplateView template = PanelTemplates.createB(context, TemplateSize.sizeOf(context), templateId, contextResolver.resolve(context), taskConfig);
                template.setClickAction(clickAction);
                return template;
            }
            // Any other id lands here, including zero and negative values. Null means this factory
            // has no template for the id, and nothing has been sized, resolved or built.
            default: {
                return null;
            }
        }
    }

}
