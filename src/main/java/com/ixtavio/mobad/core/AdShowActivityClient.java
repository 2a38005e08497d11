/*
 * Drives a remote activity through BaseActivityClient, naming AdShowActivity both as the target
 * class and in each call along with a numeric id. showAd uses id 1 and showInteractiveAd uses id
 * 2. Both forward the same argument list, including an AddShowCallback and a WebShowCallback.
 */
package com.ixtavio.mobad.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixtavio.process.bridge.client.BaseActivityClient;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

/**
 * 广告展示Activity客户端
 */
public final class AdShowActivityClient extends BaseActivityClient {
    public AdShowActivityClient(Context context, Bundle extras) {
        super(context, extras);
        // Set after super returns, so the base constructor never sees this action.
        defaultActions = new String[]{"com.ixtavio.ads.mobad.show"};
    }

    @Override
    protected final String getTargetClass() {
        return "com.ixtavio.mobad.core.AdShowActivity";
    }

    /**
     * 显示广告
     */
    public final void showAd(Activity activity, String activityId, String sessionId, int adType, boolean bLandscape, AppExtraInfo appExtraInfo, AddShowCallback addShowCallback, WebShowCallback webShowCallback) throws BridgeExecuteException, BridgeDispatchException {
        // Unlike the service client, this passes the caller's Activity as the context and makes no
        // checkMainThread call before dispatching.
        call(activity, "com.ixtavio.mobad.core.AdShowActivity", 1, activityId, sessionId, adType, bLandscape, appExtraInfo, addShowCallback, webShowCallback);
    }

    /**
     * 广告互动展示
     */
    public final void showInteractiveAd(Activity activity, String activityId, String sessionId, int adType, boolean bLandscape, AppExtraInfo appExtraInfo, AddShowCallback addShowCallback, WebShowCallback webShowCallback) throws BridgeExecuteException, BridgeDispatchException {
        call(activity, "com.ixtavio.mobad.core.AdShowActivity", 2, activityId, sessionId, adType, bLandscape, appExtraInfo, addShowCallback, webShowCallback);
    }

}
