package com.ixtavio.mobad.template.cmn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.mobad.template.TemplateView;
import com.ixtavio.mobad.template.data.TemplateAdData;

import java.util.HashMap;
import java.util.List;

/**
 * The plain template view every template family builds, for one template id (its style): a card of
 * the ad's title, description, image, button, close mark, the ad label and feedback mark when the data
 * shows the ad flag (TemplateDataBuilder: the ad's feedback setting) and, for apps, their info and
 * compliance links. The render result, the first time the card shows and taps on its parts go
 * to the click action; a tap elsewhere on the frame is a view click.
 */
public class SimpleTemplateView extends FrameLayout implements TemplateView {
    /** The render failure code: no data (for a feed card also a missing or undecodable image). */
    public static final int RENDER_FAILED = 10004;

    private final int style;
    /** False for a feed card: the ad SDK it is bound to takes the taps on the card and its parts; no feedback mark. */
    private final boolean ownTaps;
    protected final LinearLayout content;
    protected ClickAction clickAction;
    private boolean rendered;
    private boolean shown;

    public SimpleTemplateView(Context context, int style) {
        this(context, style, true);
    }

    protected SimpleTemplateView(Context context, int style, boolean ownTaps) {
        super(context);
        this.style = style;
        this.ownTaps = ownTaps;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (ownTaps) {
            setClick(this, 0);
        }
    }

    @Override
    public View getView() {
        return this;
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
        LinearLayout head = new LinearLayout(getContext());
        content.addView(head);
        if (null == data) {
            if (null != clickAction) {
                clickAction.onRenderFail(RENDER_FAILED);
            }
            return;
        }
        if (!addImages(data, head)) {
            imageFailed();
            return;
        }
        TextView title = text(data.getTitle());
        head.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (data.isShowAdFlag()) {
            head.addView(text(data.getAdLabel()));
            if (ownTaps) {
                addMark(head, "⋯", "feedback", 5);
            }
        }
        addMark(head, "×", "close", 4);
        content.addView(text(data.getDesc()), 1);
        TextView button = text(data.getButtonText());
        content.addView(button);
        if (ownTaps) {
            setClick(title, 3);
            setClick(button, 1);
        }
        if (null != data.getAppInfo()) {
            LinearLayout app = new LinearLayout(getContext());
            app.addView(text(data.getAppInfo().getVersionName() + " | " + data.getAppInfo().getAuthorName()));
            String[] links = {"隐私", "权限", "功能"};
            for (int i = 0; i < links.length; i++) {
                TextView link = text(links[i]);
                setClick(link, 6 + i);
                app.addView(link);
            }
            content.addView(app);
        }
        rendered = true;
        if (null != clickAction) {
            clickAction.onRenderSuccess();
        }
        showOnce();
    }

    /** Adds the first image, else the icon, below the description: false when it does not decode. */
    protected boolean addImages(TemplateAdData data, LinearLayout head) {
        List<String> paths = data.getImagePaths();
        String path = paths.isEmpty() ? data.getIconPath() : paths.get(0);
        return TextUtils.isEmpty(path) || addImage(path, LinearLayout.LayoutParams.MATCH_PARENT, content);
    }

    /** Tells the click action that addImages failed: a decode failure of this style. */
    protected void imageFailed() {
        if (null != clickAction) {
            clickAction.onDecodeFailed(style);
        }
    }

    /** Adds the image file at path to parent: false when there is none or it does not decode. */
    protected boolean addImage(String path, int imageWidth, LinearLayout parent) {
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (null == bitmap) {
            return false;
        }
        ImageView image = new ImageView(getContext());
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        parent.addView(image, new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (ownTaps) {
            setClick(image, 2);
        }
        return true;
    }

    private TextView text(String value) {
        TextView view = new TextView(getContext());
        view.setText(null == value ? "" : value);
        return view;
    }

    private void addMark(LinearLayout head, String mark, String description, int what) {
        TextView view = text(mark);
        view.setContentDescription(description);
        head.addView(view);
        setClick(view, what);
    }

    /** what: 0 the frame, 1 button, 2 image, 3 title, 4 close, 5 feedback, 6 privacy, 7 permissions, 8 app description. */
    private void setClick(View view, final int what) {
        view.setOnClickListener(new OnClickListener() {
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
                        action.onViewClick(v, location);
                        break;
                    case 1:
                        action.onButtonClick(v, location);
                        break;
                    case 2:
                        action.onImageClick(v, location);
                        break;
                    case 3:
                        action.onTitleClick(v, location);
                        break;
                    case 4:
                        action.onCloseClick(v, location);
                        break;
                    case 5:
                        action.onFeedbackClick(v, location);
                        break;
                    case 6:
                        action.onPrivacyClick(v, location);
                        break;
                    case 7:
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
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showOnce();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        showOnce();
    }

    /** The first time the rendered card is on a window and visible, it shows. */
    private void showOnce() {
        if (rendered && !shown && null != clickAction && isShown()) {
            shown = true;
            clickAction.onExtraInfo(new HashMap<String, String>());
        }
    }

    @Override
    public void destroy() {
        clickAction = null;
        content.removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
