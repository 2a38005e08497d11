/*
 * Operations that show, pause, resume and destroy web content for an ad context, each able to
 * throw BridgeExecuteException or BridgeDispatchException. RemoteRenderView calls the overloads
 * without a callback and turns any exception into a false result for the remote caller. The other
 * overloads take a WebShowCallback, or a WebVideoShowCallback and play time, for cross-process
 * event delivery.
 */
package com.ixtavio.mobad.core.web;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.mobad.core.AdDataContext;
import com.ixtavio.mobad.core.WebShowCallback;
import com.ixtavio.mobad.core.WebVideoShowCallback;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

public interface WebShowController {

    void showWeb(Context context, AdDataContext adDataContext, Bundle extraParam) throws BridgeExecuteException, BridgeDispatchException;

    void showWebNoVideo(Context context, AdDataContext adDataContext, Bundle extraParam) throws BridgeExecuteException, BridgeDispatchException;

    /**
     * Video events for this call go back through the given WebVideoShowCallback binder.
     */
    void showWebWithVideo(Context context, AdDataContext adDataContext, Bundle extraParam, WebVideoShowCallback callback, long playTime) throws BridgeExecuteException, BridgeDispatchException;

    void pauseWeb(Context context, AdDataContext adDataContext) throws BridgeExecuteException, BridgeDispatchException;

    void resumeWeb(Context context, AdDataContext adDataContext) throws BridgeExecuteException, BridgeDispatchException;

    void destroyWeb(Context context, AdDataContext adDataContext) throws BridgeExecuteException, BridgeDispatchException;

    /**
     * Overloads that report show and close through the given WebShowCallback.
     */
    void pauseWeb(Context context, AdDataContext adDataContext, WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException;

    void resumeWeb(Context context, AdDataContext adDataContext, WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException;

    void destroyWeb(Context context, AdDataContext adDataContext, WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException;
}
