package com.ixtavio.mobad.template.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.mobad.resource.AdMaterialConfig;
import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.template.main.TemplateSize;

import java.util.List;

/**
 * A feed-style ad card: an icon, one image or three images, with the title, the description, the
 * ad label, the button, the close mark and, for apps, their info and compliance links. The card
 * is built from local image files in {@link #render}.
 */
public class FeedTemplateBuilder implements TemplateView {
    /** The render failure code: no data, or an image that cannot be decoded. */
    public static final int RENDER_FAILED = 10004;

    private static final int STYLE_GROUP_IMAGE = 2046;
    private static final int STYLE_ICON = 2047;

    private final Context context;
    private final int style;
    private final int width;
    private final FrameLayout root;
    private final LinearLayout content;
    private ClickAction clickAction;

    private FeedTemplateBuilder(Context context, TemplateSize size, int style) {
        this.context = context;
        this.style = style;
        this.width = size.width;
        root = new FrameLayout(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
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

    @Override
    public View getView() {
        return root;
    }

    @Override
    public int getStyle() {
        return style;
    }

    @Override
    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    @Override
    public void render(TemplateAdData data) {
        content.removeAllViews();
        LinearLayout head = new LinearLayout(context);
        content.addView(head);
        if (null == data || !addImages(data, head)) {
            if (null != clickAction) {
                clickAction.onRenderFail(RENDER_FAILED);
            }
            return;
        }
        head.addView(text(data.getTitle()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (data.isShowAdFlag()) {
            head.addView(text(data.getAdLabel()));
        }
        TextView close = text("×");
        close.setContentDescription("close");
        head.addView(close);
        content.addView(text(data.getDesc()), 1);
        // Not clickable itself, so a tap on the button is a tap on the card.
        content.addView(text(data.getButtonText()));
        setClick(close, 0);
        if (null != data.getAppInfo()) {
            LinearLayout app = new LinearLayout(context);
            app.addView(text(data.getAppInfo().getVersionName() + " | " + data.getAppInfo().getAuthorName()));
            String[] links = {"隐私", "权限", "功能"};
            for (int i = 0; i < links.length; i++) {
                TextView link = text(links[i]);
                setClick(link, 2 + i);
                app.addView(link);
            }
            content.addView(app);
        }
        if (null != clickAction) {
            clickAction.onRenderSuccess();
        }
    }

    /** Adds the style's icon to the head, or its images below: false when one is missing or cannot be decoded. */
    private boolean addImages(TemplateAdData data, LinearLayout head) {
        List<String> paths = data.getImagePaths();
        if (STYLE_ICON == style) {
            return addImage(data.getIconPath(), width / 8, head);
        }
        int count = STYLE_GROUP_IMAGE == style ? 3 : 1;
        if (paths.size() < count) {
            return false;
        }
        LinearLayout row = new LinearLayout(context);
        content.addView(row);
        for (int i = 0; i < count; i++) {
            if (!addImage(paths.get(i), width / count, row)) {
                return false;
            }
        }
        return true;
    }

    private boolean addImage(String path, int imageWidth, LinearLayout parent) {
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (null == bitmap) {
            return false;
        }
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        parent.addView(image, new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        return true;
    }

    private TextView text(String value) {
        TextView view = new TextView(context);
        view.setText(null == value ? "" : value);
        return view;
    }

    /** what: 0 close, 2 privacy, 3 permissions, 4 app description. */
    private void setClick(View view, final int what) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickAction action = clickAction;
                if (null == action) {
                    return;
                }
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                switch (what) {
                    case 0:
                        action.onCloseClick(v, location);
                        break;
                    case 2:
                        action.onPrivacyClick(v, location);
                        break;
                    case 3:
                        action.onPermissionClick(v, location);
                        break;
                    default:
                        action.onAppDescClick(v, location);
                        break;
                }
            }
        });
    }

    @Override
    public void destroy() {
        clickAction = null;
        content.removeAllViews();
        root.removeAllViews();
    }
}
