/*
 * Rendering follows a fixed chain. setRenderInfo or a size change triggers renderThrottle, and its
 * callback hands renderInfo to doRemoteRender. That sends the display id, host token and size to
 * the server on a ThreadPool thread. The server answers through remoteCallback.showSurface. That
 * stores the package and schedules a single setChildSurfacePackage on the main thread, forwards
 * the size to sizeListener, and may trigger another render. lastWidth and lastHeight hold the size
 * last sent, so a request for the same size is dropped. Once destroyed is set, callbacks, render
 * requests and setRenderInfo all do nothing.
 */
package com.ixtavio.mobad.core.web;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.SurfaceControlViewHost;
import android.view.SurfaceView;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.core.AdDataContext;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.AdTemplateShowCallback;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.common.util.PeriodicTask;
import com.ixtavio.mobad.common.util.RenderScheduler;

/**
 * SurfaceView that shows content rendered elsewhere through a SurfacePackage. Render requests pass
 * through renderThrottle to serverClient.renderTemplate, and remoteCallback receives the surface and
 * events. Detaching destroys the view for good.
 */
public class RemoteRenderView extends SurfaceView {
    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow. tryRender,
     * requestRenderIfReady and doRemoteRender all refuse to render while it is false.
     */
    private boolean attached = false;
    /**
     * Comes from the server in showSurface. Focus reports and destroyRemote need it, and
     * destroyRemote clears it.
     */
    private String templateId;
    /**
     * Never reset, so setChildSurfacePackage runs at most once for this view, with the first
     * package the scheduler sees.
     */
    private boolean childPackageSet = false;
    private AdServerClient serverClient;
    private WebShowController webShowController;
    private RenderInfo renderInfo;
    private PeriodicTask renderThrottle;
    /**
     * One-way flag, set only by destroyRemote.
     */
    private boolean destroyed = false;
    private SurfaceControlViewHost.SurfacePackage surfacePackage;
    private RenderScheduler renderScheduler;
    private RenderListener renderListener;
    private RenderSizeListener sizeListener;
    /**
     * Together with lastHeight, the size last sent to renderTemplate. It is written on a
     * ThreadPool thread and read in tryRender on the caller's thread.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Height from the latest showSurface. doRemoteRender uses it when the requested height is 0.
     */
    int surfaceHeight = 0;
    /**
     * Binder passed to renderTemplate. The server calls these methods to deliver the surface and
     * report show, click, close, feedback and web-page actions.
     */
    private AdTemplateShowCallback remoteCallback = new AdTemplateShowCallback.Stub() {
        @Override
        public final void showSurface(final SurfaceControlViewHost.SurfacePackage surfacePackage, String templateId, int width, int height) throws RemoteException {
            LogUtil.debug("mob_server", "onSurfaceReady,width:" + width + ", height:" + height);
            // Recorded before the destroyed check, so it is updated even after destruction.
            surfaceHeight = height;
            if (destroyed) {
                return;
            }
            if (null != renderListener) {
                renderListener.onRenderReady();
            }
            RemoteRenderView.this.templateId = templateId;
            // Only a new package instance schedules the attach step. The same package delivered
            // again skips it.
            if (null == RemoteRenderView.this.surfacePackage || RemoteRenderView.this.surfacePackage != surfacePackage) {
                RemoteRenderView.this.surfacePackage = surfacePackage;
                renderScheduler.schedule(0L);
            }
            if (null != sizeListener) {
                sizeListener.onRenderSizeChanged(width, height);
            }
            // Runs after sizeListener has been told the size. It lays out again and renders again
            // if the view's size no longer matches the last size sent.
            tryRender();
        }

        @Override
        public final void onShow(String event) throws RemoteException {
            LogUtil.debug("mob_server", "onShow");
            if (destroyed) {
                return;
            }
            if (null != renderListener) {
                renderListener.onShow();
            }
        }

        @Override
        public final void onShowFailed(int code, String message) throws RemoteException {
            LogUtil.debug("mob_server", "onShowFail:" + code + "," + message);
            if (destroyed) {
                return;
            }
            if (null != renderListener) {
                renderListener.onShowFail(code, message);
            }
        }

        @Override
        public final void onFeedBack() throws RemoteException {
            LogUtil.debug("mob_server", "onFeedBack");
            if (destroyed) {
                return;
            }
            if (null != renderListener) {
                renderListener.onFeedBack();
            }
        }

        @Override
        public final void onClose() throws RemoteException {
            LogUtil.debug("mob_server", "onClose");
            if (destroyed) {
                return;
            }
            if (null != renderListener) {
                renderListener.onClose();
            }
        }

        @Override
        public final void onClick() throws RemoteException {
            LogUtil.debug("mob_server", "onClick");
            if (destroyed) {
                return;
            }
            if (null != renderListener) {
                renderListener.onClick();
            }
        }

        @Override
        public final boolean showWeb(Bundle bundle) throws RemoteException {
            // Builds the context from the current renderInfo. Any exception from the controller is
            // logged and reported back to the caller as false.
            AdDataContext context = new AdDataContext(renderInfo.posId, renderInfo.sessionId, renderInfo.extraInfo);
            try {
                webShowController.showWeb(getContext(), context, bundle);
                return true;
            } catch (Exception e) {
                LogUtil.debug("mob_server", "show web fail", e);
                return false;
            }
        }

        @Override
        public final boolean showWebNoVideo(Bundle bundle) throws RemoteException {
            AdDataContext context = new AdDataContext(renderInfo.posId, renderInfo.sessionId, renderInfo.extraInfo);
            try {
                webShowController.showWebNoVideo(getContext(), context, bundle);
                return true;
            } catch (Exception e) {
                LogUtil.debug("mob_server", "show web fail", e);
                return false;
            }
        }

        @Override
        public final boolean resumeWeb() throws RemoteException {
            AdDataContext context = new AdDataContext(renderInfo.posId, renderInfo.sessionId, renderInfo.extraInfo);
            try {
                webShowController.resumeWeb(getContext(), context);
                return true;
            } catch (Exception e) {
                LogUtil.debug("mob_server", "show web fail", e);
                return false;
            }
        }

        @Override
        public final boolean pauseWeb() throws RemoteException {
            AdDataContext context = new AdDataContext(renderInfo.posId, renderInfo.sessionId, renderInfo.extraInfo);
            try {
                webShowController.pauseWeb(getContext(), context);
                return true;
            } catch (Exception e) {
                LogUtil.debug("mob_server", "show web fail", e);
                return false;
            }
        }

        @Override
        public final boolean destroyWeb() throws RemoteException {
            AdDataContext context = new AdDataContext(renderInfo.posId, renderInfo.sessionId, renderInfo.extraInfo);
            try {
                webShowController.destroyWeb(getContext(), context);
                return true;
            } catch (Exception e) {
                LogUtil.debug("mob_server", "show web fail", e);
                return false;
            }
        }
    };

    /**
     * The scheduler's runnable attaches the stored package once on the main thread. The throttle
     * callback fails a request when the view is destroyed or has no renderInfo, and otherwise
     * passes it to doRemoteRender.
     */
    public RemoteRenderView(Context context, AdServerClient client, WebShowController webShowController, RenderListener listener) {
        super(context);
        this.renderListener = listener;
        serverClient = client;
        this.webShowController = webShowController;
        renderScheduler = new RenderScheduler(MainThreadPoster.getInstance(), new Runnable() {
            @Override
            public final void run() {
                if (destroyed) {
                    return;
                }
                // The return leaves childPackageSet true, so later runs of this runnable do
                // nothing.
                if (null != surfacePackage && !childPackageSet) {
                    childPackageSet = true;
                    RemoteRenderView.this.setChildSurfacePackage(surfacePackage);
                    return;
                }
            }
        });
        renderThrottle = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public final void onRun(final PeriodicTask.RenderRequest request) {
                if (destroyed) {
                    request.onFail();
                    return;
                }
                if (null == renderInfo) {
                    request.onFail();
                    return;
                }
                doRemoteRender(renderInfo, request);
            }
        }, 0);
    }

    /**
     * requestLayout is posted to the main thread because showSurface, which calls this, does not
     * run there. Example: last rendered 1080x0 and the view now 1080x600, so the sizes differ and
     * the throttle is triggered.
     */
    private void tryRender() {
        if (destroyed || renderInfo == null || !attached) {
            return;
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public final void run() {
                requestLayout();
            }
        });
        if (lastWidth != getWidth() || lastHeight != getHeight()) {
            renderThrottle.trigger();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Detaching marks the view unattached first, then destroys it for good. Attaching it again
        // does not revive it.
        destroyRemote();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        notifyFocusState();
    }

    /**
     * A focus gain calls reportStat and a loss calls reportError, both on a ThreadPool thread with
     * errors only logged. templateId is checked again inside the task because destroyRemote may
     * clear it before the task runs.
     */
    private void notifyFocusState() {
        if (TextUtils.isEmpty(templateId)) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public final void run() {
                if (null == serverClient || null == renderInfo || TextUtils.isEmpty(templateId)) {
                    return;
                }
                try {
                    if (hasWindowFocus()) {
                        serverClient.reportStat(renderInfo.sessionId, templateId);
                    } else {
                        serverClient.reportError(renderInfo.sessionId, templateId);
                    }
                } catch (Exception ex) {
                    LogUtil.debug("mob_server", "resume/pause fail", ex);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LogUtil.debug("mob_server", "size changed:(" + oldw + "," + oldh + ")->(" + w + "," + h + ")");
        if (null != renderInfo) {
            renderInfo.width = w;
            renderInfo.height = h;
        }
        renderThrottle.trigger();
    }

    /**
     * Ignored after destruction. When not attached, the info is only stored, and a later trigger
     * such as onSizeChanged renders it.
     */
    public void setRenderInfo(RenderInfo renderInfo) {
        if (destroyed) {
            return;
        }
        this.renderInfo = renderInfo;
        if (attached) {
            requestRenderIfReady();
        }
    }

    private void requestRenderIfReady() {
        if (this.renderInfo == null) {
            return;
        }
        if (!this.attached) {
            return;
        }
        this.renderThrottle.trigger();
    }

    /**
     * The size check, the fallback height and the server call all run on a ThreadPool thread.
     */
    private void doRemoteRender(final RenderInfo info, final PeriodicTask.RenderRequest request) {
        if (null != info) {
            LogUtil.debug("mob_server", "doRemoteRender:" + info.width + "," + info.height);
        } else {
            LogUtil.debug("mob_server", "doRemoteRender: renderInfo null");
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public final void run() {
                // Every way out ends the request, so that the next trigger can run.
                if (destroyed) {
                    request.onFail();
                    return;
                }
                if (null == info || !attached) {
                    LogUtil.debug("mob_server", "render null");
                    request.onFail();
                    return;
                }
                // A repeat of the last size counts as a failed request and sends nothing.
                if (lastWidth == info.width && lastHeight == info.height) {
                    LogUtil.debug("mob_server", "no need to render");
                    request.onFail();
                    return;
                }
                lastWidth = info.width;
                lastHeight = info.height;
                // Fall back to the height reported by the remote surface
                if (0 == lastHeight) {
                    // Example: info is 1080x0 and showSurface reported height 480, so
                    // renderTemplate receives 1080x480.
                    lastHeight = surfaceHeight;
                }
                LogUtil.debug("mob_server", "render: (" + lastWidth + "," + lastHeight + ")");
                try {
                    // The display id and host token let the server create a surface hosted in this
                    // SurfaceView. remoteCallback is how it returns the package through
                    // showSurface.
                    serverClient.renderTemplate(getDisplay().getDisplayId(), getHostToken(), info.posId, info.sessionId, info.extraInfo, lastWidth, lastHeight, remoteCallback);
                } catch (Exception e) {
                    LogUtil.debug("mob_server", "render fail", e);
                    if (null != e.getCause()) {
                        LogUtil.debug("mob_server", "cause:" + e.getCause());
                    }
                }
                // Reached after renderTemplate even when it throws, because the exception is caught
                // above.
                request.onSuccess();
            }
        });
    }

    /**
     * Calling this again does nothing. It captures templateId and sessionId before clearing, then
     * reports the event on a ThreadPool thread only when a template id had arrived.
     */
    private void destroyRemote() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        surfacePackage = null;
        final String viewTemplateId = templateId;
        templateId = null;
        // Cancelling stops a scheduled package attach from running after destruction.
        renderScheduler.cancel();
        if (null != renderInfo) {
            final String sessionId = renderInfo.sessionId;
            ThreadPool.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (null != serverClient && !TextUtils.isEmpty(viewTemplateId)) {
                            serverClient.reportEvent(sessionId, viewTemplateId);
                        }
                    } catch (Exception ex) {
                        LogUtil.debug("mob_server", "destroy render template fail", ex);
                    }
                }
            });
        }
    }

    public void setSizeListener(RenderSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * Mutable. onSizeChanged overwrites width and height, and so does TemplateContainerView before
     * handing the object over.
     */
    public static final class RenderInfo {
        public int width;
        public int height;
        public String posId;
        public String sessionId;
        public AppExtraInfo extraInfo;

        public RenderInfo(String posId, int width, int height, String sessionId, AppExtraInfo extraInfo) {
            this.posId = posId;
            this.width = width;
            this.height = height;
            this.sessionId = sessionId;
            this.extraInfo = extraInfo;
        }
    }

    /**
     * remoteCallback calls these only while the view is not destroyed. onRenderReady fires on
     * every showSurface.
     */
    public interface RenderListener {
        void onRenderReady();

        void onShow();

        void onFeedBack();

        void onShowFail(int code, String message);

        void onClick();

        void onClose();
    }

    /**
     * Receives the width and height that the server reports in showSurface.
     */
    public interface RenderSizeListener {
        void onRenderSizeChanged(int width, int height);
    }
}
