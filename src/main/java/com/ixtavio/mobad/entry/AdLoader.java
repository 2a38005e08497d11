/*
 * Turns fetch calls for one position into dispatcher loads whose outcome reaches the caller at
 * most once. A fetch stores its request and listener in fields and triggers that kind's
 * PeriodicTask; the task callback reads the latest fields and calls a dispatch method. That method
 * moves to the thread pool via runWithTimeout, arms the kind's timer, wraps the listener and hands
 * the wrapper to AdDispatcher. The wrapper reports the outcome to the task's RenderRequest,
 * cancels the timer and forwards to the caller; destroy cancels the position's dispatcher work and
 * disarms all timers.
 */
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
 * Runs ad requests for one position, with a timeout and first-result-wins callbacks. Each fetch
 * kind (single, video, multi) keeps its own request, listener and timeout timer.
 */
public class AdLoader {
    private static final String TAG = "Ads-loader";

    /**
     * Each fires on the main thread once scheduled and is cancelled by its wrapper's first result
     * or by destroy.
     */
    private RenderScheduler timeoutTimer;
    private RenderScheduler videoTimeoutTimer;
    private RenderScheduler multiTimeoutTimer;
    /**
     * Triggered by each fetch; when run, the callback dispatches with the current request and
     * listener fields, and the RenderRequest later learns whether that load succeeded.
     */
    private PeriodicTask requestTask;
    private PeriodicTask videoRequestTask;

    private PeriodicTask multiRequestTask;
    private AdLoadListener listener;
    /**
     * Most recent wrapper handed to the dispatcher for single loads; the timeout timer fails it,
     * and destroy clears it so a later timer run does nothing.
     */
    private AdLoadListener pendingListener;

    private AdLoadListener videoListener;
    /**
     * Same role as pendingListener for video loads.
     */
    private AdLoadListener pendingVideoListener;
    private MultiAdLoadListener multiListener;

    /**
     * Same role as pendingListener for multi loads; set inside wrapMultiListener.
     */
    private MultiAdLoadListener pendingMultiListener;
    private Context context;
    private AdReporter reporter;
    private long requestStartTime;
    private AdRequest request;
    private AdRequest videoRequest;
    private AdRequest multiRequest;
    /**
     * Used by destroy to cancel this position's work in the dispatcher.
     */
    private final String posId;

    public AdLoader(Context context, AdReporter reporter, String posId) {
        this.context = context;
        this.reporter = reporter;
        this.posId = posId;

        // Each runs on the main thread and fails the latest wrapper of its kind (a kind runs one
        // load at a time). Its done flag then makes any later result from the dispatcher be ignored.
        timeoutTimer = new RenderScheduler(MainThreadPoster.getInstance(), new Runnable() {
            @Override
            public void run() {
                AdLoadListener lis = pendingListener;
                if (null != lis) {
                    lis.onLoadFail(-1,"load ad timeout");
                }
            }
        });
        videoTimeoutTimer = new RenderScheduler(MainThreadPoster.getInstance(), new Runnable() {
            @Override
            public void run() {
                AdLoadListener lis = pendingVideoListener;
                if (null != lis) {
                    lis.onLoadFail(-1,"load ad timeout");
                }
            }
        });
        multiTimeoutTimer = new RenderScheduler(MainThreadPoster.getInstance(), new Runnable() {
            @Override
            public void run() {
                MultiAdLoadListener lis = pendingMultiListener;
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

        videoRequestTask = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public void onRun(final PeriodicTask.RenderRequest request) {
                dispatchVideoLoad(AdLoader.this.videoRequest,videoListener,request);
            }
        });

        multiRequestTask = new PeriodicTask(new PeriodicTask.Callback() {
            @Override
            public void onRun(final PeriodicTask.RenderRequest request) {
                dispatchMultiLoad(AdLoader.this.multiRequest,multiListener,request);
            }
        });
    }

    /**
     * A null listener is ignored silently; a null request fails at once with code -1 and the
     * AdErrorMessages text, without touching the stored fields or the task.
     */
    public void fetchAd(AdRequest request, AdLoadListener listener) {
        if (null == listener) {
            return;
        }
        if (null == request) {
            LogUtil.debug(TAG, "fetch null req");
            listener.onLoadFail(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        this.listener = listener;
        this.request = request;
        requestTask.trigger();
    }

    /**
     * Same rules as fetchAd, using the video fields and task.
     */
    public void fetchVideoAd(AdRequest request, AdLoadListener listener) {
        if (null == listener) {
            return;
        }
        if (null == request) {
            LogUtil.debug(TAG, "fetch null req");
            listener.onLoadFail(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        this.videoListener = listener;
        this.videoRequest = request;
        videoRequestTask.trigger();
    }

    /**
     * Same rules as fetchAd, using the multi fields and task.
     */
    public void fetchMultiAd(AdRequest request, MultiAdLoadListener listener) {
        if (null == listener) {
            return;
        }
        if (null == request) {
            LogUtil.debug(TAG, "fetch null req");
            listener.onLoadFail(-1, AdErrorMessages.getMessage(-1));
            return;
        }
        this.multiListener = listener;
        this.multiRequest = request;
        multiRequestTask.trigger();
    }

    /**
     * The wrapper is stored in pendingListener before loadAd so the timeout timer can fail this
     * load.
     */
    private void dispatchAdLoad(final AdRequest request, final AdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        runWithTimeout(request, timeoutTimer, new Runnable() {
            @Override
            public void run() {
                pendingListener = wrapListener(listener, renderRequest, timeoutTimer);
                AdDispatcher.getInstance().loadAd(request,pendingListener);
            }
        });
    }

    /**
     * No assignment here: wrapMultiListener stores the wrapper in pendingMultiListener itself.
     */
    private void dispatchMultiLoad(final AdRequest request, final MultiAdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        runWithTimeout(request, multiTimeoutTimer, new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().loadMultiAd(request,wrapMultiListener(listener, renderRequest));
            }
        });
    }

    private void dispatchVideoLoad(final AdRequest request, final AdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        runWithTimeout(request, videoTimeoutTimer, new Runnable() {
            @Override
            public void run() {
                pendingVideoListener = wrapListener(listener, renderRequest, videoTimeoutTimer);
                AdDispatcher.getInstance().loadVideoAd(request,pendingVideoListener);
            }
        });
    }

    /**
     * Runs on the thread pool: the timeout is the request's own value when positive, otherwise
     * 30,000 ms (3 * 10 * 1000); a request timeout of 5000 gives 5 s, while 0 or -1 falls back to
     * 30 s. The timer is armed before the load starts, and requestStartTime is stamped on the
     * calling thread.
     */
    private void runWithTimeout(final AdRequest request, final RenderScheduler timeoutTimer, final Runnable runnable) {
        if (null == runnable) {
            return;
        }
        requestStartTime = SystemClock.elapsedRealtime();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                long timeOut = 3 * 10 * 1000;
                if(request.getTimeout() > 0){
                    timeOut = request.getTimeout();
                }
                LogUtil.debug(TAG, "request time out = " + timeOut);
                timeoutTimer.schedule(timeOut);
                runnable.run();
            }
        });
    }

    /**
     * finish() is synchronized and returns true only on its first call, so of success, failure and
     * the timer's failure only the first reaches renderRequest and listener; later ones are logged
     * and dropped. The timer passed in is the one cancelled, so video wrappers cancel the video
     * timer. A timeout reaches the caller as onLoadFail with code -1.
     */
    private AdLoadListener wrapListener(final AdLoadListener listener, final PeriodicTask.RenderRequest renderRequest, final RenderScheduler timeoutTimer) {
        return new AdLoadListener() {

            private volatile boolean done = false;

            public synchronized boolean finish(){
                boolean first = !done;
                done = true;
                return first;
            }
            @Override
            public void onLoadSuccess(AdResponse response, AdData data) {
                if (!finish()) {
                    LogUtil.debug(TAG, "load succ but end");
                    return;
                }
                renderRequest.onSuccess();
                timeoutTimer.cancel();    // 取消超时
                listener.onLoadSuccess(response, data);
            }

            @Override
            public void onLoadFail(int errCode, final String errMsg) {
                LogUtil.debug(TAG, "load ad fail", errCode, errMsg);
                if (!finish()) {
                    LogUtil.debug(TAG, "load fail but has destroy");
                    return;
                }
                renderRequest.onFail();
                timeoutTimer.cancel();
                listener.onLoadFail(errCode, errMsg);
            }

        };
    }

    /**
     * Same first-result-wins wrapper as wrapListener, but it cancels the multiTimeoutTimer field
     * directly and publishes itself as pendingMultiListener.
     */
    private MultiAdLoadListener wrapMultiListener(final MultiAdLoadListener listener, final PeriodicTask.RenderRequest renderRequest) {
        pendingMultiListener = new MultiAdLoadListener() {

            private volatile boolean done = false;

            public synchronized boolean finish(){
                boolean first = !done;
                done = true;
                return first;
            }
            @Override
            public void onLoadSuccess(MultiAdResponse response, MultiAdData data) {
                if (!finish()) {
                    LogUtil.debug(TAG, "load succ but end");
                    return;
                }
                renderRequest.onSuccess();
                multiTimeoutTimer.cancel();    // 取消超时
                listener.onLoadSuccess(response, data);
            }

            @Override
            public void onLoadFail(int errCode, final String errMsg) {
                LogUtil.debug(TAG, "load ad fail", errCode, errMsg);
                if (!finish()) {
                    LogUtil.debug(TAG, "load fail but has destroy");
                    return;
                }
                renderRequest.onFail();
                multiTimeoutTimer.cancel();
                listener.onLoadFail(errCode, errMsg);
            }

        };
        return pendingMultiListener;
    }

    /**
     * Clearing the pending fields makes any timer run after this find null and do nothing; the
     * stored requests and listeners stay, so the loader can fetch again.
     */
    public void destroy() {
        AdDispatcher.getInstance().cancel(posId);
        timeoutTimer.cancel();        // 取消请求回调 超时
        videoTimeoutTimer.cancel();
        multiTimeoutTimer.cancel();
        pendingListener = null;
        pendingVideoListener = null;
        pendingMultiListener = null;
    }

    /**
     * Used for single and video loads; timeout failures arrive on the main thread, other results
     * on whatever thread the dispatcher calls back on.
     */
    public interface AdLoadListener {

        public void onLoadSuccess(AdResponse response, AdData data);
        public void onLoadFail(int code, String errMsg);
    }

    /**
     * Used for multi loads, with the same threading as AdLoadListener.
     */
    public interface MultiAdLoadListener {

        public void onLoadSuccess(MultiAdResponse response, MultiAdData data);
        public void onLoadFail(int code, String errMsg);
    }
}
