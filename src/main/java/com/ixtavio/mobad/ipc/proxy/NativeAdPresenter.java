/*
 * Keeps the binding state of one native ad: the views given click listeners, the container, and
 * whether exposure and a click have happened. bindToView records the container and wires clicks.
 * It then either posts exposure to the main thread when the container is already in a window, or
 * waits for its first attach. expose reports at most once per presenter and reads the interaction
 * listener at that moment. release clears the listener, the click listeners and the container,
 * which also turns a still-pending exposure into a no-op.
 */
package com.ixtavio.mobad.ipc.proxy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.AdMediaCallback;
import com.ixtavio.mobad.ad.nativead.BindParams;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.adpresenter.AdEventReporter;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.entry.adpresenter.AdHandlerDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a native ad item to the host's views. The container's first time in a window is the
 * exposure: reported to the ads app (id 12) and told to the interaction listener. A click on a
 * bound view is reported (id 15) with its area (1 creative views, 2 the others), opens the ad's
 * landing page through the WebShowController, and is told to the listener.
 */
public class NativeAdPresenter {
    private static final String TAG = "Ads-NPresenter";
    /** The adType of the native ads (their AdRequest's). */
    private static final int AD_TYPE = 2056;

    private final String posId;
    private final AdData adData;
    private final AdParams adParams;
    private final AdServerClient serverClient;
    private final AdHandler adHandler;
    /**
     * Every view given a listener by bindClicks or bindCallback is listed here so release can
     * remove them; a view bound twice appears twice.
     */
    private final List<View> boundViews = new ArrayList<>();
    /**
     * Read once into a local before each call, so a release between the null check and the call
     * cannot cause a null dereference.
     */
    private volatile AdInteraction interaction;
    private FrameLayout container;
    /**
     * Only ever set to true, so a second bindToView on the same presenter does not report another
     * exposure.
     */
    private boolean exposed;
    /**
     * Passed to reportClick as whether an earlier click happened before being set, so only the
     * first click goes out with false.
     */
    private boolean clicked;

    public NativeAdPresenter(AdManager adHost, String posId, AdData adData, AdParams adParams, AdServerClient serverClient, WebShowController webShowController, Bundle extras) {
        this.posId = posId;
        this.adData = adData;
        this.adParams = adParams;
        this.serverClient = serverClient;
        // Built once and handed to every click report of this ad.
        this.adHandler = new AdHandler(adHost, posId, new AdHandlerDelegate(adData, webShowController, adParams, extras));
    }

    public void setInteractListener(AdInteraction interaction) {
        this.interaction = interaction;
    }

    public void bindToView(Context context, FrameLayout container, BindParams bindParams, List<View> clickViews, List<View> creativeViews) {
        if (null == container) {
            return;
        }
        this.container = container;
        // Click views get area 2 and creative views area 1; a view in both lists keeps the
        // creative listener, since setOnClickListener replaces the earlier one.
        bindClicks(clickViews, 2);
        bindClicks(creativeViews, 1);
        // When already attached, exposure is posted instead of run inline, so it happens after
        // bindToView returns, on the main thread.
        if (container.isAttachedToWindow()) {
            MainThreadPoster.post(new Runnable() {
                @Override
                public void run() {
                    expose();
                }
            });
        } else {
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // Removes itself before exposing, so only the first attach triggers exposure
                    // even if the container is re-attached.
                    view.removeOnAttachStateChangeListener(this);
                    expose();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
    }

    /** The ads app plays the ad's video in its own page: there is no player to bind here. */
    public void bindMediaView(Context context, FrameLayout container, AdMediaCallback mediaCallback) {
        LogUtil.debug(TAG, "bindMediaView", posId);
    }

    public void bindViews(Context context, List<View> dialogViews, NativeAdItem.ViewCallback dialogCallback, List<View> miitViews, NativeAdItem.ViewCallback miitCallback) {
        bindCallback(dialogViews, dialogCallback);
        bindCallback(miitViews, miitCallback);
    }

    public void bindViews(Context context, List<View> dialogViews, NativeAdItem.ViewCallback dialogCallback, List<View> permissionViews,
                          NativeAdItem.ViewCallback permissionCallback, List<View> miitViews, NativeAdItem.ViewCallback miitCallback) {
        // The seven-argument form handles dialog and miit views through the five-argument form,
        // then adds the permission views.
        bindViews(context, dialogViews, dialogCallback, miitViews, miitCallback);
        bindCallback(permissionViews, permissionCallback);
    }

    /** Unbinds the views; later events reach no listener. */
    public void release() {
        interaction = null;
        for (View view : boundViews) {
            view.setOnClickListener(null);
        }
        boundViews.clear();
        container = null;
    }

    private void bindClicks(List<View> views, final int area) {
        if (null == views) {
            return;
        }
        for (View view : views) {
            if (null != view) {
                boundViews.add(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click(v, area);
                    }
                });
            }
        }
    }

    private void bindCallback(List<View> views, final NativeAdItem.ViewCallback callback) {
        if (null == views || null == callback) {
            return;
        }
        for (View view : views) {
            if (null != view) {
                boundViews.add(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onClick(v);
                    }
                });
            }
        }
    }

    private void expose() {
        // The container is read once into a local; the null check covers a release that ran before
        // a posted or attach-triggered exposure.
        View shown = container;
        if (exposed || null == shown) {
            return;
        }
        exposed = true;
        int[] place = dpPlace(shown);
        AdEventReporter.reportShow(serverClient, AdSessionFactory.create(adParams), posId, AD_TYPE, adData, 0, 0,
                new int[]{place[0], place[1]}, place[2], place[3]);
        AdInteraction listener = interaction;
        if (null != listener) {
            listener.onExposure();
        }
    }

    private void click(View view, int area) {
        int[] place = dpPlace(view);
        AdEventReporter.reportClick(serverClient, adHandler, AdSessionFactory.create(adParams), posId, AD_TYPE, adData, 0, view.getContext(), area,
                0, new int[]{place[0], place[1]}, new int[]{place[0], place[1]}, place[2], place[3], null, view, true, clicked, false);
        clicked = true;
        AdInteraction listener = interaction;
        if (null != listener) {
            listener.onClick(area);
        }
    }

    /** The view's left, top, width and height on screen, in dp. */
    private static int[] dpPlace(View view) {
        // Positions are screen coordinates, not relative to the container, and width and height
        // come from the last layout, so a view not yet laid out reports a size of 0.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Context context = view.getContext();
        return new int[]{ScreenUtil.pxToDp(context, location[0]), ScreenUtil.pxToDp(context, location[1]),
                ScreenUtil.pxToDp(context, view.getWidth()), ScreenUtil.pxToDp(context, view.getHeight())};
    }
}
