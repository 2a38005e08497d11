/*
 * Asks the ads app's web export activity to act on a landing page, using BaseActivityClient's call
 * with a numeric method id and the target class. Showing passes the ad context and page info, plus
 * a callback and duration for the video variant. Pause, resume and destroy share callWith, which
 * chooses between the plain id and the callback id.
 */
package com.ixtavio.mobad.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixtavio.process.bridge.client.BaseActivityClient;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

/**
 * 落地页Activity客户端: calls the ids of {@link WebExportActivity} in the ads app. Pause, resume and
 * destroy use the callback ids (6, 7, 8) when given a callback, else 3, 4, 5.
 */
public final class WebExportClient extends BaseActivityClient {
    /**
     * The same class name is returned by getTargetClass and passed to every call.
     */
    private static final String TARGET = "com.ixtavio.mobad.core.WebExportActivity";

    public WebExportClient(Context context, Bundle extras) {
        super(context, extras);
        // Replaces the base class's defaultActions with the single action this client uses.
        defaultActions = new String[]{"com.ixtavio.ads.mobad.web"};
    }

    @Override
    protected final String getTargetClass() {
        return TARGET;
    }

    public final void showWeb(Activity activity, AdDataContext adContext, Bundle webInfo) throws BridgeExecuteException, BridgeDispatchException {
        call(activity, TARGET, 1, adContext, webInfo);
    }

    public final void showWebWithVideo(Activity activity, AdDataContext adContext, Bundle webInfo, WebVideoShowCallback callback, long duration)
            throws BridgeExecuteException, BridgeDispatchException {
        // The arguments after the method id go in the order adContext, webInfo, callback,
        // duration.
        call(activity, TARGET, 9, adContext, webInfo, callback, duration);
    }

    public final void pauseWeb(Activity activity, AdDataContext adContext, WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException {
        callWith(activity, 3, adContext, callback);
    }

    public final void resumeWeb(Activity activity, AdDataContext adContext, WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException {
        callWith(activity, 4, adContext, callback);
    }

    public final void destroyWeb(Activity activity, AdDataContext adContext, WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException {
        callWith(activity, 5, adContext, callback);
    }

    private void callWith(Activity activity, int methodId, AdDataContext adContext, WebShowCallback callback)
            throws BridgeExecuteException, BridgeDispatchException {
        if (null == callback) {
            // With no callback only the ad context is sent, under the unchanged id.
            call(activity, TARGET, methodId, adContext);
        } else {
            // The callback id is the plain id plus 3: pauseWeb's 3 becomes 6 and destroyWeb's 5
            // becomes 8. The callback is sent after the ad context.
            call(activity, TARGET, methodId + 3, adContext, callback);
        }
    }
}
