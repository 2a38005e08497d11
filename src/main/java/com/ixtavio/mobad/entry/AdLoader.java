package com.ixtavio.mobad.entry;

import android.content.Context;
import android.os.SystemClock;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.ad.report.AdReporter;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.mobad.common.util.MainThreadPoster;
import com.ixtavio.mobad.common.util.PeriodicTask;
import com.ixtavio.mobad.common.util.RenderScheduler;

/**
 * Runs ad requests for one position, with a timeout and first-result-wins callbacks. The three
 * fetch kinds share the request field, so the latest fetch of any kind supplies the request.
 */
public class AdLoader {
    private static final String TAG = "Ads-loader";

    private RenderScheduler timeoutTimer;
    private PeriodicTask requestTask;
    private PeriodicTask altRequestTask;

    private PeriodicTask multiRequestTask;
    private AdLoadListener listener;
    private AdLoadListener pendingListener;

    private AdLoadListener altListener;
    private MultiAdLoadListener multiListener;

    private MultiAdLoadListener pendingMultiListener;
    private Context context;
    private AdReporter adDeps;
    private long requestStartTime;
    private AdRequest request;
    private final String posId;

    public AdLoader(Context context, AdReporter adDeps, String posId) {
        this.context = context;
        this.adDeps = adDeps;
        this.posId = posId;

        // Runs on the main thread and fails only the latest single-ad wrapper. Its done flag then
        // makes any later result from the dispatcher be ignored.
        timeoutTimer = new RenderScheduler(MainThreadPoster.getInstance(), new Runnable() {
            @Override
            public void run() {
                AdLoadListener lis = pendingListener;
                if (null != lis) {
                    lis.onLoadFail(-1,"load ad timeout");
                }
            }
        });

        // 产生请求的时机 ...
        requestTask = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public void onRun(final PeriodicTask.RenderRequest request) {
                dispatchAdLoad(AdLoader.this.request,listener,request);
            }
        });

        altRequestTask = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public void onRun(final PeriodicTask.RenderRequest request) {
                dispatchVideoLoad(AdLoader.this.request,altListener,request);
            }
        });

        multiRequestTask = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public void onRun(final PeriodicTask.RenderRequest request) {
                dispatchMultiLoad(AdLoader.this.request,multiListener,request);
            }
        });
    }

    public void fetchAd(AdRequest request, AdLoadListener listener) {
        // A null listener drops the call silently; a null request fails synchronously with code
        // -1.
        if (null == listener) {
            return;
        }
        if (null == request) {
            LogUtil.d(TAG, "fetch null req");
            listener.onLoadFail(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        this.listener = listener;
        this.request = request;
        requestTask.trigger();
    }

    public void fetchVideoAd(AdRequest request, AdLoadListener listener) {
        if (null == listener) {
            return;
        }
        if (null == request) {
            LogUtil.d(TAG, "fetch null req");
            listener.onLoadFail(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        this.altListener = listener;
        this.request = request;
        altRequestTask.trigger();
    }

    public void fetchMultiAd(AdRequest request, MultiAdLoadListener listener) {
        if (null == listener) {
            return;
        }
        if (null == request) {
            LogUtil.d(TAG, "fetch null req");
            listener.onLoadFail(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        this.multiListener = listener;
        this.request = request;
        multiRequestTask.trigger();
    }

    private void dispatchAdLoad(final AdRequest request, final AdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        runWithTimeout(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().loadAd(request,wrapListener(listener, renderRequest));
            }
        });
    }

    private void dispatchMultiLoad(final AdRequest request, final MultiAdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        runWithTimeout(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().loadMultiAd(request,wrapMultiListener(listener, renderRequest));
            }
        });
    }

    private void dispatchVideoLoad(final AdRequest request, final AdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        runWithTimeout(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().loadVideoAd(request,wrapListener(listener, renderRequest));
            }
        });
    }

    /**
     * Records the start time on the caller's thread, then arms the timer and dispatches on the
     * thread pool.
     */
    private void runWithTimeout(final Runnable runnable) {
        if (null == runnable) {
            return;
        }
        requestStartTime = SystemClock.elapsedRealtime();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The default is 3 * 10 * 1000 = 30000 ms. Any positive request timeout replaces
                // it; for example, 5000 gives 5000 ms.
                long timeOut = 3 * 10 * 1000;
                if(request.getTimeout() > 0){
                    timeOut = request.getTimeout();
                }
                LogUtil.d(TAG, "request time out = " + timeOut);
                // The timer is armed before dispatch, so a result delivered synchronously inside
                // run() can still cancel it.
                timeoutTimer.schedule(timeOut);
                runnable.run();
            }
        });
    }

    private AdLoadListener wrapListener(final AdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        // The first outcome wins: success, failure or timeout sets done, and later calls are
        // logged and dropped. The render request hears the result before the caller does.
        pendingListener = new AdLoadListener() {

            private volatile boolean done = false;

            public void finish(){
                done = true;
            }
            @Override
            public void onLoadSuccess(AdResponse response, AdData data) {
                if (done) {
                    LogUtil.d(TAG, "load succ but end");
                    return;
                }
                finish();
                renderRequest.onSuccess();
                timeoutTimer.cancel();    // 取消超时
                listener.onLoadSuccess(response, data);
            }

            @Override
            public void onLoadFail(int errCode, final String errMsg) {
                LogUtil.d(TAG, "load ad fail", errCode, errMsg);
                if (done) {
                    LogUtil.d(TAG, "load fail but has destroy");
                    return;
                }
                finish();
                renderRequest.onFail();
                timeoutTimer.cancel();
                listener.onLoadFail(errCode, errMsg);
            }

        };
        return pendingListener;
    }

    private MultiAdLoadListener wrapMultiListener(final MultiAdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        // Same first-outcome-wins rule as the single-ad wrapper, applied to multi-ad results.
        pendingMultiListener = new MultiAdLoadListener() {

            private volatile boolean done = false;

            public void finish(){
                done = true;
            }
            @Override
            public void onLoadSuccess(MultiAdResponse response, MultiAdData data) {
                if (done) {
                    LogUtil.d(TAG, "load succ but end");
                    return;
                }
                finish();
                renderRequest.onSuccess();
                timeoutTimer.cancel();    // 取消超时
                listener.onLoadSuccess(response, data);
            }

            @Override
            public void onLoadFail(int errCode, final String errMsg) {
                LogUtil.d(TAG, "load ad fail", errCode, errMsg);
                if (done) {
                    LogUtil.d(TAG, "load fail but has destroy");
                    return;
                }
                finish();
                renderRequest.onFail();
                timeoutTimer.cancel();
                listener.onLoadFail(errCode, errMsg);
            }

        };
        return pendingMultiListener;
    }

    public void destroy() {
        // Cancels in-flight work for this position. The listeners are cleared so that a timer
        // which still fires finds nothing to notify.
        AdDispatcher.getInstance().cancel(posId);
        timeoutTimer.cancel();        // 取消请求回调 超时
        pendingListener = null;
        pendingMultiListener = null;
    }

    public interface AdLoadListener {

        public void onLoadSuccess(AdResponse response, AdData data);
        public void onLoadFail(int code, String errMsg);
    }

    public interface MultiAdLoadListener {

        public void onLoadSuccess(MultiAdResponse response, MultiAdData data);
        public void onLoadFail(int code, String errMsg);
    }
}
