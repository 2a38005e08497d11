/*
 * Hosts one RemoteRenderView filling this layout and sizes itself from the height that view
 * reports. pendingRender keeps the last render request. It is passed on right away when attached,
 * or replayed with the current size on the next attach. Detaching drops the child, whose own
 * detach destroys it, and the next attach builds a fresh one through ensureSurface. destroy stops
 * this cycle and asks the server to destroy the template for the last session.
 */
package com.ixtavio.mobad.core.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.common.util.MainThreadPoster;

public class TemplateContainerView extends FrameLayout implements RemoteRenderView.RenderSizeListener {
    private Context context;
    private AdServerClient serverClient;
    private WebShowController webShowController;
    private RemoteRenderView.RenderListener listener;
    private boolean destroyed = false;
    private RemoteRenderView renderSurface;
    private boolean attached;
    private int width = 0;
    /**
     * Stays 0 until the remote surface reports a size or an exact measure spec sets it.
     */
    private int height = 0;
    private RemoteRenderView.RenderInfo pendingRender;

    public TemplateContainerView(Context context, AdServerClient client, WebShowController webShowController, RemoteRenderView.RenderListener listener) {
        super(context);
        this.context = context;
        this.serverClient = client;
        this.webShowController = webShowController;
        this.listener = listener;
        ensureSurface();
        // Width starts at the screen width, so a render requested before any measure or size
        // report is sent at that width.
        width = ScreenUtil.getScreenWidth(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (destroyed) {
            return;
        }
        // The previous child was released on detach and destroyed itself, so a new one is created
        // here.
        ensureSurface();
        if (null != pendingRender) {
            // The same object is then shared with the child, whose onSizeChanged keeps writing its
            // width and height.
            pendingRender.width = width;
            pendingRender.height = height;
            renderSurface.setRenderInfo(pendingRender);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (destroyed) {
            return;
        }
        releaseSurface();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        LogUtil.debug("template_container", "onMeasure (" + measureModeName(widthMode) + " " + widthSize + "," + measureModeName(heightMode) + "," + heightSize + ")");
        // Exact specs are stored as the render size. Otherwise the spec's width and the last
        // reported height are forced. Example: AT_MOST 1080 before any report gives 1080x0, and
        // after onRenderSizeChanged(1080, 600) it gives 1080x600.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            width = widthSize;
            height = heightSize;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Not fully constrained: use the last height reported by the remote surface
            super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private String measureModeName(int mode) {
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return "AT_MOST";
            case MeasureSpec.EXACTLY:
                return "EXACTLY";
            default:
                break;
        }
        return "UNSPECIFIED";
    }

    /**
     * TargetApi R because SurfaceControlViewHost, which the child relies on, exists from API 30.
     * Each call replaces pendingRender with the current width and height.
     */
    @TargetApi(Build.VERSION_CODES.R)
    public void renderTemplate(String posId, String sessionId, AppExtraInfo extraInfo) {
        LogUtil.debug("template_container", "render");
        if (destroyed) {
            return;
        }
        pendingRender = new RemoteRenderView.RenderInfo(posId, width, height, sessionId, extraInfo);
        if (attached) {
            renderSurface.setRenderInfo(pendingRender);
        }
    }

    private void ensureSurface() {
        if (null == renderSurface) {
            // Clearing first keeps exactly one child in the layout.
            removeAllViews();
            renderSurface = new RemoteRenderView(context, serverClient, webShowController, listener);
            // Places the surface above the window, so views drawn in this container appear beneath
            // it.
            renderSurface.setZOrderOnTop(true);
            renderSurface.setSizeListener(this);
            addView(renderSurface, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
    }

    private void releaseSurface() {
        // Removing the child while attached detaches it, which destroys it. The field is then
        // cleared so ensureSurface builds a new one.
        removeAllViews();
        if (null != renderSurface) {
            renderSurface = null;
        }
    }

    /**
     * Runs only if a render was ever requested. Work goes through ThreadPool.execute, and any
     * exception inside it is logged rather than thrown.
     */
    private void destroyTemplate() {
        if (null != pendingRender) {
            final String sessionId = pendingRender.sessionId;
            ThreadPool.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (null != serverClient) {
                            serverClient.destroyTemplate(sessionId);
                        }
                    } catch (Exception ex) {
                        LogUtil.debug("mob_server", "destroy template fail", ex);
                    }
                }
            });
        }
    }

    public void destroy() {
        // The flag is set first so that later attach and detach callbacks do nothing.
        // destroyTemplate must run before pendingRender is cleared because it reads the session id
        // from it.
        destroyed = true;
        releaseSurface();
        destroyTemplate();
        pendingRender = null;
    }

    @Override
    public void onRenderSizeChanged(int width, int height) {
        // Stores the size that onMeasure uses when the spec is not exact. The layout request is
        // posted to the main thread because this call comes from the remote callback.
        this.width = width;
        this.height = height;
        MainThreadPoster.post(new Runnable() {
            @Override
            public final void run() {
                requestLayout();
            }
        });
    }
}
