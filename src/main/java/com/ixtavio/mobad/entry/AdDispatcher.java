/*
 * One shared instance holds the server client that init sets and release clears. Each load first
 * records a Pending under its position, then sends the request with a Binder callback stub. A
 * result reaches the listener only if finish can still remove that Pending, so results that arrive
 * after cancel or release are dropped. A bridge exception is logged and passed to the router by
 * fail, and the listener then gets code -1 with the exception's message.
 */
package com.ixtavio.mobad.entry;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.ad.AdErrorMessages;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdLoadCallback;
import com.ixtavio.mobad.core.AdLoadCallbackV2;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdLoadCallback;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;
import com.ixtavio.process.bridge.selector.TargetSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the SDK's ad requests to the ads app through one AdServerClient. The selector given to
 * init is applied to that client, so every server call goes only to the target it accepts. Loads
 * run off the main thread (AdLoader dispatches them on the thread pool). Requests in flight are
 * kept per position until their result: cancel stops them at the server and drops their result.
 */
public class AdDispatcher {
    private static final String TAG = "Ads-dispatcher";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built object to
     * another thread.
     */
    private static volatile AdDispatcher instance;

    /**
     * Volatile because init and release can run on other threads than loads. Every user reads it
     * once into a local, so a concurrent release cannot null it halfway through a call.
     */
    private volatile AdServerClient serverClient;
    private volatile AdRouter router;
    /**
     * Maps each position id to its requests in flight, in the order they were tracked. HashMap is
     * not thread-safe, so every access is inside synchronized(inFlight).
     */
    private final Map<String, List<Pending>> inFlight = new HashMap<>();

    public static AdDispatcher getInstance() {
        if (null == instance) {
            synchronized (AdDispatcher.class) {
                if (null == instance) {
                    instance = new AdDispatcher();
                }
            }
        }
        return instance;
    }

    private AdDispatcher() {
    }

    public void init(Context context, Bundle initBundle, TargetSelector selector, AdParams params, AdRouter router) {
        // The application context keeps the client from holding on to whichever context the caller
        // passed.
        AdServerClient client = new AdServerClient(context.getApplicationContext(), initBundle);
        // The filter is set before the client is published, so no call goes out unfiltered.
        client.setServerFilter(selector);
        this.router = router;
        // Published last through the volatile write, so a load that sees the new client also sees
        // its router and filter.
        this.serverClient = client;
    }

    public AdServerClient getServerClient() {
        return serverClient;
    }

    /**
     * Id 2: the V1 callback carries no AdData, so success gives (response, null).
     */
    public void loadAd(AdRequest request, final AdLoader.AdLoadListener listener) {
        // Tracked before sending, so even a result that comes back at once finds its Pending.
        final Pending pending = track(request);
        try {
            client().requestAd(request, new AdLoadCallback.Stub() {
                @Override
                public void onSuccess(AdResponse response, boolean isPreload) {
                    // finish is false after a cancel or release, and then the listener hears
                    // nothing.
                    if (finish(pending)) {
                        listener.onLoadSuccess(response, null);
                    }
                }

                @Override
                public void onFailure(int errCode, String message, boolean isPreload) {
                    if (finish(pending)) {
                        listener.onLoadFail(errCode, message);
                    }
                }
            });
        } catch (BridgeExecuteException | BridgeDispatchException e) {
            // This path also removes the Pending. For example, before init client() throws "not
            // init", and the listener gets onLoadFail(-1, "not init").
            if (finish(pending)) {
                listener.onLoadFail(-1, fail(e));
            }
        }
    }

    /**
     * Id 17: the V2 callback carries the response and its AdData.
     */
    public void loadVideoAd(AdRequest request, final AdLoader.AdLoadListener listener) {
        final Pending pending = track(request);
        try {
            client().requestAdWithCallback(request, new AdLoadCallbackV2.Stub() {
                @Override
                public void onSuccess(AdResponse response, AdData adData, boolean isPreload) {
                    if (finish(pending)) {
                        listener.onLoadSuccess(response, adData);
                    }
                }

                @Override
                public void onFailure(int errCode, String message, boolean isPreload) {
                    if (finish(pending)) {
                        listener.onLoadFail(errCode, message);
                    }
                }
            });
        } catch (BridgeExecuteException | BridgeDispatchException e) {
            if (finish(pending)) {
                listener.onLoadFail(-1, fail(e));
            }
        }
    }

    /**
     * Id 10.
     */
    public void loadMultiAd(AdRequest request, final AdLoader.MultiAdLoadListener listener) {
        final Pending pending = track(request);
        try {
            client().requestAdWithListener(request, new MultiAdLoadCallback.Stub() {
                @Override
                public void onSuccess(MultiAdResponse response, MultiAdData data, boolean isPreload) {
                    if (finish(pending)) {
                        listener.onLoadSuccess(response, data);
                    }
                }

                @Override
                public void onFailure(int errCode, String message, boolean isPreload) {
                    if (finish(pending)) {
                        listener.onLoadFail(errCode, message);
                    }
                }
            });
        } catch (BridgeExecuteException | BridgeDispatchException e) {
            if (finish(pending)) {
                listener.onLoadFail(-1, fail(e));
            }
        }
    }

    /**
     * Stops the position's requests in flight (id 3, by request id) and drops their results.
     */
    public void cancel(String posId) {
        final List<Pending> stopped;
        synchronized (inFlight) {
            // The list is removed under the lock, so any later callbacks for these requests find
            // nothing and are dropped.
            stopped = inFlight.remove(posId);
        }
        final AdServerClient client = serverClient;
        if (null == stopped || null == client) {
            return;
        }
        // The stop calls run on the thread pool. Each failure is logged and reported, and the loop
        // goes on to stop the remaining requests.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                for (Pending pending : stopped) {
                    try {
                        client.stopRequest(pending.requestId);
                    } catch (BridgeExecuteException | BridgeDispatchException e) {
                        fail(e);
                    }
                }
            }
        });
    }

    /**
     * Releases the server side (id 4) and drops the client; loads fail until the next init.
     */
    public void release() {
        final AdServerClient client = serverClient;
        // Cleared before clearCache runs, so loads started from here on fail with "not init".
        serverClient = null;
        synchronized (inFlight) {
            // Drops every position's pending results at once.
            inFlight.clear();
        }
        if (null == client) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.clearCache();
                } catch (BridgeExecuteException | BridgeDispatchException e) {
                    fail(e);
                }
            }
        });
    }

    private AdServerClient client() throws BridgeDispatchException {
        AdServerClient client = serverClient;
        if (null == client) {
            // Thrown as a BridgeDispatchException so the load methods' existing catch reports it
            // like any other bridge failure.
            throw new BridgeDispatchException("not init");
        }
        return client;
    }

    private String fail(Exception e) {
        LogUtil.warn(TAG, "bridge error", e);
        AdRouter handler = router;
        if (null != handler) {
            handler.handleError(e);
        }
        // An exception with no message falls back to the error text for code -1.
        return null == e.getMessage() ? AdErrorMessages.getMessage(-1) : e.getMessage();
    }

    private Pending track(AdRequest request) {
        // Pending does not override equals, so each request is told apart by identity, even when
        // two share a position and request id.
        Pending pending = new Pending(request.getPosId(), request.getRequestId());
        synchronized (inFlight) {
            List<Pending> list = inFlight.get(pending.posId);
            if (null == list) {
                // A position's list is created on its first tracked request.
                inFlight.put(pending.posId, list = new ArrayList<>());
            }
            list.add(pending);
        }
        return pending;
    }

    /**
     * True once for a request still in flight; false after cancel or release.
     */
    private boolean finish(Pending pending) {
        synchronized (inFlight) {
            List<Pending> list = inFlight.get(pending.posId);
            // A null list means cancel or release took it. A failed remove means this request was
            // already finished, for example when a second callback comes for the same request.
            if (null == list || !list.remove(pending)) {
                LogUtil.debug(TAG, "result dropped", pending.posId);
                return false;
            }
            // An emptied list is removed, so cancel on an idle position finds null and returns
            // early.
            if (list.isEmpty()) {
                inFlight.remove(pending.posId);
            }
            return true;
        }
    }

    /**
     * Keeps the position as the map key and the request id that cancel passes to stopRequest.
     */
    private static final class Pending {
        final String posId;
        final String requestId;

        Pending(String posId, String requestId) {
            this.posId = posId;
            this.requestId = requestId;
        }
    }
}
