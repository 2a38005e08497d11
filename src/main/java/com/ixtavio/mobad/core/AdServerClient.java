/*
 * Forwards each ad-server operation to a remote target through the inherited call or
 * callForResult. Every call passes the class name com.ixtavio.mobad.core.AdServer, mTargetIdentify
 * and an integer id, then the method's own arguments. Every method calls checkMainThread before
 * dispatching. Only getServerVersion returns a value; the request methods hand over callback
 * objects instead. Ids run from 1 to 18 and each is used once, with 17 given to
 * requestAdWithCallback and 18 to reportAdResult.
 */
package com.ixtavio.mobad.core;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.ixtavio.process.bridge.client.BaseServiceClient;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

/**
 * 广告服务请求客户端
 */
public final class AdServerClient extends BaseServiceClient {
    public AdServerClient(Context context, Bundle extras) {
        // defaultActions is assigned only after super returns, so the base constructor cannot see
        // the value set on the next line.
        super(context, null, extras);
        // Replaces the inherited defaultActions with a single action string.
        defaultActions = new String[]{"com.ixtavio.ads.mobad.server"};
    }

    /**
     * 获取远程服务版本号
     */
    public final int getServerVersion() throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Id 1. callForResult hands back the remote value as a plain Object that must be
        // type-checked before use.
        Object callResult = callForResult(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 1);
        checkNullResultType(callResult, Integer.TYPE);
        // An Integer is unboxed and returned. Any other non-null type becomes a
        // BridgeExecuteException with code 102004 that includes the received value.
        if (callResult == null || callResult instanceof Integer) return (Integer) callResult;
        else
            throw new BridgeExecuteException("return value is not match:" + callResult, 102004);
    }

    /**
     * 请求广告
     */
    public final void requestAd(AdRequest request, AdLoadCallback callback) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Id 2 takes an AdLoadCallback; id 17 below sends the same request with an
        // AdLoadCallbackV2 instead.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 2, request, callback);
    }

    /**
     * 请求广告V2
     */
    public final void requestAdWithCallback(AdRequest request, AdLoadCallbackV2 callback) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 17, request, callback);
    }

    /**
     * 停止请求
     */
    public final void stopRequest(String sessionId) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Id 3 takes only the session id.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 3, sessionId);
    }

    /**
     * 清理缓存
     */
    public final void clearCache() throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 4);
    }

    /**
     * 渲染模板
     */
    public final void renderTemplate(int displayId, IBinder hostToken, String posId, String sessionId, AppExtraInfo appExtraInfo, int width, int height, AdTemplateShowCallback templateShowCallback)
            throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Id 5. Arguments are forwarded positionally, so reordering or inserting a parameter
        // changes what the remote side receives at each position.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 5
                , displayId, hostToken, posId, sessionId, appExtraInfo, width, height, templateShowCallback);
    }

    public final void destroyTemplate(String sessionId) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Id 6 takes just the session id, the same key passed to renderTemplate.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 6, sessionId);
    }


    /**
     * 上报采集事件数据
     */
    public final void reportEvent(String sessionId, String event) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Ids 7, 8 and 9 share the same shape: a session id plus one string payload.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 7, sessionId, event);
    }

    /**
     * 上报错误数据
     */
    public final void reportError(String sessionId, String error) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 8, sessionId, error);
    }

    /**
     * 上报统计数据
     */
    public final void reportStat(String sessionId, String stats) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 9, sessionId, stats);
    }

    /**
     * 多广告请求
     */
    public final void requestAdWithListener(AdRequest request, MultiAdLoadCallback listener) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Id 10 pairs the request with a MultiAdLoadCallback.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 10, request, listener);
    }

    /**
     * 广告曝光上报
     */
    public final void reportImpression(String productId, int adGoodType, String sessionId, int position, AppExtraInfo appExtraInfo)
            throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Ids 11 to 16 and 18 all begin with productId, adGoodType and sessionId and all end with
        // AppExtraInfo.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 11, productId, adGoodType, sessionId, position, appExtraInfo);
    }

    /**
     * 下载状态上报
     */
    public final void reportDownload(String productId, int adGoodType, String sessionId, int position, int downloadSize, Bundle extras, AppExtraInfo appExtraInfo)
            throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 12, productId, adGoodType, sessionId, position, downloadSize, extras, appExtraInfo);
    }

    /**
     * 行为回传
     */
    public final void reportAction(String productId, int adGoodType, String sessionId, int position,String uploadData, int uploadCode, AppExtraInfo appExtraInfo)
            throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 13, productId, adGoodType, sessionId, position, uploadData, uploadCode, appExtraInfo);
    }

    /**
     * 数据批量上传
     */
    public final void reportBatch(String productId, int adGoodType, String sessionId, boolean isClick, int[] batchCount, AppExtraInfo appExtraInfo) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // batchCount is handed to call as the array itself.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 14, productId, adGoodType, sessionId, isClick, batchCount, appExtraInfo);
    }

    /**
     * 点击上报
     */
    public final void reportClickData(String productId, int adGoodType, String sessionId, AdClickData adClickData, AppExtraInfo appExtraInfo) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 15, productId, adGoodType, sessionId, adClickData, appExtraInfo);
    }

    /**
     * 上报曝光数据
     */
    public final void reportExposureData(String productId, int adGoodType, String sessionId, AdExposeData adExposeData, AppExtraInfo appExtraInfo) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 16, productId, adGoodType, sessionId, adExposeData, appExtraInfo);
    }

    /**
     * 广告结果上报
     */
    public final void reportAdResult(String productId, int adGoodType, String sessionId, int position, boolean success, AppExtraInfo appExtraInfo) throws BridgeExecuteException, BridgeDispatchException {
        checkMainThread();
        // Id 18 follows requestAdWithCallback's 17 in numbering, although this method is declared
        // last.
        call(mContext, "com.ixtavio.mobad.core.AdServer", mTargetIdentify, 18, productId, adGoodType, sessionId, position, success, appExtraInfo);
    }
}
