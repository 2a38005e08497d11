package com.ixtavio.mobad.adpresenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.text.StringTool;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.cmn.an.transactivity.api.TransActivityCallback;
import com.ixtavio.cmn.an.transactivity.api.TransActivityLauncher;
import com.ixtavio.mobad.entry.AdRouter;
import com.ixtavio.mobad.core.AdDataContext;
import com.ixtavio.mobad.core.WebExportClient;
import com.ixtavio.mobad.core.WebShowCallback;
import com.ixtavio.mobad.core.WebVideoShowCallback;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Web页面拉起
 */
public class WebHandler implements WebShowController{

    private WebExportClient webAdapter;
    private AdRouter errorHandler;

    public WebHandler(WebExportClient webExportClient, AdRouter errorHandler) {
        this.webAdapter = webExportClient;
        this.errorHandler = errorHandler;
    }

    /**
     * 拉起web
     *
     * @param context 上下文
     * @param adContext 广告数据
     */
    @Override
    public void showWeb(Context context, final AdDataContext adContext, final Bundle webInfo) throws BridgeExecuteException, BridgeDispatchException {
        // The action may run after showWeb returns, so bridge errors go to errorHandler instead of
        // being thrown. With no errorHandler they are dropped.
        runInActivity(context, new ActivityAction() {
            @Override
            public void onActivityReady(Activity activity) {

                try {
                    webAdapter.showWeb(activity, adContext, webInfo);
                } catch (BridgeExecuteException | BridgeDispatchException e) {

                    if(null != errorHandler){
                        errorHandler.handleError(e);
                    }
                }
            }
        });

    }

    @Override
    public void showWebNoVideo(Context context,final AdDataContext adContext, final Bundle webInfo) throws BridgeExecuteException, BridgeDispatchException {
        // A null callback and a duration of -1 are passed to mean no video.
        showWebWithVideo(context, adContext, webInfo, null, -1);
    }

    @Override
    public void showWebWithVideo(Context context, final AdDataContext adContext, final Bundle webInfo,final WebVideoShowCallback callback,final long duration) throws BridgeExecuteException, BridgeDispatchException {
        LogUtil.debug("Ads-WebHandler", "show web with Video:",callback,duration);
        runInActivity(context, new ActivityAction() {
            @Override
            public void onActivityReady(Activity activity) {
                try {
                    webAdapter.showWebWithVideo(activity, adContext, webInfo,callback, duration);
                } catch (BridgeExecuteException | BridgeDispatchException e) {

                    if(null != errorHandler){
                        errorHandler.handleError(e);
                    }
                }
            }
        });

    }

    @Override
    public void pauseWeb(Context context,final AdDataContext adContext) throws BridgeExecuteException, BridgeDispatchException {
        // The cast decides which overload the null callback binds to.
        pauseWeb(context, adContext, (WebShowCallback) null);
}

    @Override
    public void resumeWeb(Context context,final AdDataContext adContext) throws BridgeExecuteException, BridgeDispatchException {
        resumeWeb(context, adContext, (WebShowCallback) null);
    }

    @Override
    public void destroyWeb(Context context,final AdDataContext adContext) throws BridgeExecuteException, BridgeDispatchException {
        destroyWeb(context, adContext, null);
    }

    @Override
    public void pauseWeb(Context context, final AdDataContext adContext, final WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException {
        runInActivity(context, new ActivityAction() {
            @Override
            public void onActivityReady(final Activity activity) {
                // The bridge call is handed to ThreadPool, so it runs off the thread that
                // delivered the activity. The transit activity may already have finished by the
                // time it runs.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webAdapter.pauseWeb(activity, adContext,callback);
                        } catch (BridgeExecuteException | BridgeDispatchException e) {
                            LogUtil.debug("Ads-WebHandler","",e);
                            if(null != errorHandler){
                                errorHandler.handleError(e);
                            }
                        }
                    }
                });

            }
        });

    }

    @Override
    public void resumeWeb(Context context, final AdDataContext adContext, final WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException {
        runInActivity(context, new ActivityAction() {
            @Override
            public void onActivityReady(final Activity activity) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            webAdapter.resumeWeb(activity, adContext,callback);
                        } catch (BridgeExecuteException | BridgeDispatchException e) {
                            LogUtil.debug("Ads-WebHandler","",e);
                            if(null != errorHandler){
                                errorHandler.handleError(e);
                            }
                        }
                    }
                });

            }
        });

    }

    @Override
    public void destroyWeb(Context context, final AdDataContext adContext, final WebShowCallback callback) throws BridgeExecuteException, BridgeDispatchException {
        runInActivity(context, new ActivityAction() {
            @Override
            public void onActivityReady(final Activity activity) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webAdapter.destroyWeb(activity, adContext,callback);
                        } catch (BridgeExecuteException | BridgeDispatchException e) {
                            LogUtil.debug("Ads-WebHandler","",e);
                            if(null != errorHandler){
                                errorHandler.handleError(e);
                            }
                        }
                    }
                });

            }
        });

    }

    // 非Activity的context需先拉起中转Activity，再在其onCreate中执行
    private static  void runInActivity(Context context, ActivityAction action){

        // A null action is ignored. With an Activity context the action runs at once on the
        // caller's thread; with any other context it runs later from the transit activity's
        // onCreate.
        if(null == action){
            return ;
        }
        if(context instanceof  Activity){
            action.onActivityReady((Activity)context);

        }else{

            String token = generateToken();

            // Registered before the launch so the action is in place when onCreate looks it up. If
            // the transit activity is never created, the entry stays in the map.
            CallbackRegistry.register(token, action);

            TransActivityLauncher.start(context, new WebActivityCallback(token));
        }
    }

    private static  String  generateToken(){
        // A random UUID plus the current time in milliseconds, so each launch gets its own key.
        return UUID.randomUUID()+"_"+System.currentTimeMillis();
    }

    private static  class  CallbackRegistry{

        /**
         * Written on the caller's thread and read in onCreate, hence the concurrent map. The empty
         * and null checks keep nulls out, since this map does not accept them.
         */
        private static Map<String, ActivityAction> callbacks= new ConcurrentHashMap<>();

        public static void register(String key, ActivityAction callback){
            try {
                if (!StringTool.isEmpty(key) && null != callback) {
                    callbacks.put(key, callback);
                    LogUtil.debug("Ads-WebHandler", "addInterface size=" + callbacks.size());
                }
            } catch (Exception e) {
                LogUtil.warn("Ads-WebHandler","",e);
            }
        }

        public static  ActivityAction unregister(String key){
            ActivityAction result = null;
            try {
                if(!TextUtils.isEmpty(key)) {
                    result = callbacks.remove(key);
                    LogUtil.debug("Ads-WebHandler", "removeInterface size=" + callbacks.size());
                }
            } catch (Exception e) {
                LogUtil.warn("Ads-WebHandler", "",e);
            }
            return result;

        }

    }

    private static class WebActivityCallback extends TransActivityCallback {

        private String token;

        public WebActivityCallback(String token) {

            this.token = token;
        }

        @Override
        public void onCreate(Activity activityContext, Bundle savedInstanceState) {
            super.onCreate(activityContext, savedInstanceState);
            LogUtil.debug("Ads-WebHandler","onCreate ");

           // Removing on lookup means the action runs at most once, even if onCreate is called
           // again for this token.
           ActivityAction action =  CallbackRegistry.unregister(this.token);

            if(null != action) action.onActivityReady(activityContext);
        }

        @Override
        public void onResume(android.app.Activity activityContext) {
            super.onResume(activityContext);
            // The transit activity closes as soon as it resumes, after the action has already run
            // in onCreate.
            activityContext.finish();
        }

    }

    public interface ActivityAction{
           void onActivityReady(Activity activity);
       }
}
