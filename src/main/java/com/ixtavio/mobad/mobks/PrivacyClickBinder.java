/*
 * Attaches click listeners to three groups of views. A click first runs the group's optional
 * callback, then asks the ComplianceListener to open content of kind 0, 1 or 2 for the given info,
 * passing a Runnable that calls the same group's onDismiss. A single listener instance is shared
 * by every view in a group. Nothing is bound when info or listener is null, and null entries in
 * the view lists are skipped.
 */
package com.ixtavio.mobad.mobks;

import android.content.Context;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;

import java.util.List;

public class PrivacyClickBinder {

    public static void bindPrivacyListeners(final Context context,
                                            List<View> privacyViews, final PrivacyClickCallback privacyCallback,
                                            List<View> permissionViews, final PrivacyClickCallback permissionCallback,
                                            List<View> descViews, final PrivacyClickCallback descCallback,
                                            final ComplianceListener listener, final ComplianceInfo info) {
        // Without both info and listener there is nothing to open, so no view receives a listener.
        if (null == info || null == listener) {
            LogUtil.info("ks_PrivacyTool", "bind but return " + info + "," + listener);
            return;
        }
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != privacyCallback) {
                    privacyCallback.onViewClick(v);
                }
                // Kind 0 is opened for privacy views; the Runnable fires the callback's onDismiss
                // whenever the listener runs it.
                listener.open(context, 0, info, new Runnable() {
                    @Override
                    public void run() {
                        if (null != privacyCallback) {
                            privacyCallback.onDismiss();
                        }
                    }
                });
            }
        };
        // privacyViews and permissionViews are iterated directly, so only descViews may itself be
        // null.
        for (View view : privacyViews) {
            LogUtil.info("ks_PrivacyTool", "set privacy listener " + view);
            if (null != view) {
                view.setOnClickListener(click);
            }
        }

        // Reassigning click does not affect the privacy views, which keep the instance they were
        // already given.
        click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != permissionCallback) {
                    permissionCallback.onViewClick(v);
                }
                // Kind 1 is opened for permission views.
                listener.open(context, 1, info, new Runnable() {
                    @Override
                    public void run() {
                        if (null != permissionCallback) {
                            permissionCallback.onDismiss();
                        }
                    }
                });
            }
        };

        for (View view : permissionViews) {
            LogUtil.info("ks_PrivacyTool", "set permission listener " + view);
            if (null != view) {
                view.setOnClickListener(click);
            }
        }
        // The description group is bound only when its list is given.
        if (null != descViews) {
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != descCallback) {
                        descCallback.onViewClick(v);
                    }
                    // Kind 2 is opened for description views.
                    listener.open(context, 2, info, new Runnable() {
                        @Override
                        public void run() {
                            if (null != descCallback) {
                                descCallback.onDismiss();
                            }
                        }
                    });
                }
            };
            for (View view : descViews) {
                LogUtil.info("ks_PrivacyTool", "set desc listener " + view);
                if (null != view) {
                    view.setOnClickListener(click);
                }
            }
        }
    }

    /**
     * onViewClick runs before the compliance listener opens, and onDismiss runs from the Runnable
     * handed to open.
     */
    public interface PrivacyClickCallback {

        void onViewClick(View view);

        void onDismiss();
    }
}
