package com.ixtavio.mobad.template.feed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.cmn.SimpleTemplateView;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.template.main.TemplateSize;

import java.util.List;

/**
 * A feed-style ad card: the template card with an icon, one image or three images from local image
 * files. The ad SDK it is bound to takes the taps on the card; the card's own are the close mark and,
 * for apps, the compliance links.
 */
public class FeedTemplateBuilder extends SimpleTemplateView {
    private static final int STYLE_GROUP_IMAGE = 2046;
    private static final int STYLE_ICON = 2047;

    private final int width;

    private FeedTemplateBuilder(Context context, TemplateSize size, int style) {
        super(context, style, false);
        this.width = size.width;
    }

    public static TemplateView createIconTemplate(Context context, TemplateSize size, int style, AdMaterialConfig config, boolean option) {
        return new FeedTemplateBuilder(context, size, style);
    }

    public static TemplateView createGroupImageTemplate(Context context, TemplateSize size, int style, AdMaterialConfig config, boolean option) {
        return new FeedTemplateBuilder(context, size, style);
    }

    public static TemplateView createImageTemplate(Context context, TemplateSize size, int style, AdMaterialConfig config, boolean option) {
        return new FeedTemplateBuilder(context, size, style);
    }

    /** The card itself, inside {@link #getView()}. */
    public View getContentView() {
        return content;
    }

    /** Adds the style's icon to the head, or its images below: false when one is missing or cannot be decoded. */
    @Override
    protected boolean addImages(TemplateAdData data, LinearLayout head) {
        List<String> paths = data.getImagePaths();
        if (STYLE_ICON == getStyle()) {
            return addImage(data.getIconPath(), width / 8, head);
        }
        int count = STYLE_GROUP_IMAGE == getStyle() ? 3 : 1;
        if (paths.size() < count) {
            return false;
        }
        LinearLayout row = new LinearLayout(getContext());
        content.addView(row);
        for (int i = 0; i < count; i++) {
            if (!addImage(paths.get(i), width / count, row)) {
                return false;
            }
        }
        return true;
    }

    /** A feed card without its images fails to render. */
    @Override
    protected void imageFailed() {
        if (null != clickAction) {
            clickAction.onRenderFail(RENDER_FAILED);
        }
    }
}
