package com.ixtavio.mobad.banner;

import android.content.Context;
import android.view.View;

import com.ixtavio.mobad.ad.privacy.ComplianceInfo;
import com.ixtavio.mobad.ad.privacy.ComplianceListener;

import java.util.List;

/**
 * Makes the host's views open an ad's compliance pages through its ComplianceListener: the first
 * views the privacy policy, the second the permissions, the third the app description.
 */
public class ComplianceBinder {

    public interface Callback {
        void onClick(View view);

        void onDismiss();
    }

    public static void bind(Context context, List<View> privacyViews, Callback privacyCallback,
                            List<View> permissionViews, Callback permissionCallback,
                            List<View> descViews, Callback descCallback,
                            ComplianceListener listener, ComplianceInfo info) {
        bind(context, 0, privacyViews, privacyCallback, listener, info);
        bind(context, 1, permissionViews, permissionCallback, listener, info);
        bind(context, 2, descViews, descCallback, listener, info);
    }

    private static void bind(final Context context, final int type, List<View> views, final Callback callback,
                             final ComplianceListener listener, final ComplianceInfo info) {
        if (null == views) {
            return;
        }
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(v);
                    if (null != listener) {
                        listener.open(context, type, info, new Runnable() {
                            @Override
                            public void run() {
                                callback.onDismiss();
                            }
                        });
                    }
                }
            });
        }
    }
}
