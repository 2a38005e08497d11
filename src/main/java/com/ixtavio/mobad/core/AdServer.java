/*
 * Serves ad requests through a process bridge. Each public method carries a distinct BridgeMethod
 * id from 1 to 19, and callback parameters are marked with BridgeCallback. FACTORY gives the
 * bridge one shared AdServer, obtained with the application context through getInstance2. Load
 * calls take an AdRequest and answer through a callback, while the report methods pass request and
 * session ids along with AppExtraInfo. In this code every bridge method body throws a
 * RuntimeException.
 */
package com.ixtavio.mobad.core;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.ixtavio.process.bridge.annotation.BridgeCallback;
import com.ixtavio.process.bridge.annotation.BridgeMethod;
import com.ixtavio.process.bridge.annotation.IBridgeTargetIdentify;
import com.ixtavio.process.bridge.provider.IBridgeHandler;

/**
 * 广告源入口类
 *
 */
public class AdServer implements IBridgeHandler {
    /**
     * The shared instance is created lazily on the first getInstance2 call and is never cleared in
     * this class.
     */
    private static AdServer sInstance = null;
    /**
     * Private, so getInstance2 is the only way to obtain an instance.
     */
    private AdServer(Context context) {}

    /**
     * The first read skips the lock once an instance exists. Inside the lock on the class, the
     * field is checked again so that two threads racing past the first check get the same object.
     */
    public static final AdServer getInstance2(Context context) {
        AdServer instance = sInstance;
        if (null == instance) {
            synchronized (AdServer.class) {
                // Reloading here lets a thread that waited for the lock return the instance
                // another thread has just created.
                instance = sInstance;
                if (null == sInstance) {
                    instance = sInstance = new AdServer(context);
                }
            }
        }
        return instance;
    }
    @BridgeMethod(methodId = 1)
    public int getSdkVersion() {
        throw new RuntimeException("Stub!");  }

    /**
     * loadAd answers through AdLoadCallback, loadSplashAd through MultiAdLoadCallback and
     * loadRewardAd through AdLoadCallbackV2.
     */
    @BridgeMethod(methodId = 2)
    public void loadAd(AdRequest request, @BridgeCallback AdLoadCallback callback) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 3)
    public void setAppId(String appId) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 4)
    public void release() {
        throw new RuntimeException("Stub!");

    }

    /**
     * Takes the caller's IBinder token together with session, position and version values, and
     * reports template display through AdTemplateShowCallback.
     */
    @BridgeMethod(methodId = 5)
    public void bindService(int callingprocess, IBinder token, String sessionId, String posId, AppExtraInfo extras, int sdkversion, int versoIncode, @BridgeCallback AdTemplateShowCallback callback) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 6)
    public void cancelDownload(String params) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 7)
    public void recordEvent(String name, String event) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 8)
    public void saveConfig(String appId, String cfg) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 9)
    public void removeConfig(String packageName, String appId) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 10)
    public void loadSplashAd(AdRequest adRequest, @BridgeCallback MultiAdLoadCallback callback) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 11)
    public void reportExposure(String requestId, int actionSource, String sessionId, int adState, AppExtraInfo extras) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 12)
    public void reportExposureExtra(String requestId, int actionSource, String sessionId, int displayRatio, int adState, Bundle extras, AppExtraInfo appExtraInfo) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 13)
    public void reportDownloadStart(String requestId, int actionSource, String sessionId, int trackType, String downloadTime, int downloadStartTs, AppExtraInfo appExtraInfo) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 14)
    public void reportPlayStatus(String requestId, int timeout, String videoPlayed, boolean blocked, int[] pointerIds, AppExtraInfo appExtraInfo) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 15)
    public void reportClickData(String requestId, int actionSource, String sessionId, AdClickData clickData, AppExtraInfo appExtraInfo) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 16)
    public void reportExposeData(String requestId, int actionSource, String sessionId, AdExposeData exposeData, AppExtraInfo appExtraInfo) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 17)
    public void loadRewardAd(AdRequest adRequest, @BridgeCallback AdLoadCallbackV2 callback) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 18)
    public void reportInstall(String requestId, int actionSource, String sessionId, int trackType, boolean downloadTime, AppExtraInfo appExtraInfo) {
        throw new RuntimeException("Stub!");

    }

    @BridgeMethod(methodId = 19)
    public void reportPlayProgress(String requestId, String sessionId, boolean blocked, int[] pointerIds, AppExtraInfo appExtraInfo, long duration) {
        throw new RuntimeException("Stub!");

    }


    /**
     * Ignores targetId and always returns the one shared instance. It passes the application
     * context rather than the Context it was given.
     */
    public static final IBridgeHandler.Factory FACTORY = new IBridgeHandler.Factory() {
        @Override
        public IBridgeHandler getInstance(Context context, IBridgeTargetIdentify targetId) {
            return AdServer.getInstance2(context.getApplicationContext());
        }
    };

}
