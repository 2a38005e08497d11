package com.ixtavio.mobad.ad.privacy;

import android.content.Context;

/**
 * The host's opener of compliance pages.
 */
public interface ComplianceListener {
    /**
     * Opens a page of info: type 0 the privacy policy, 1 the permissions, 2 the app description.
     * onDismiss, when not null, is to be run once the page closes.
     */
    void open(Context context, int type, ComplianceInfo info, Runnable onDismiss);

    void release();
}
