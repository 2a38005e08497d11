// STAND-IN: the separate ads app's ad server (AdsManager.adsPackageName), which cannot be had
// here. A service answering the process-bridge ids of com.ixtavio.mobad.core.AdServer from a
// small inventory given to it by stock(), style() and detail(): version (1), single load V1 (2) and V2 (17), multi
// load (10), stop (3), release (4), template render (5: draws the session's ad into a
// SurfaceControlViewHost on the caller's display, hands back its SurfacePackage and height, and
// sends the template's other events when templateEvent asks) and template destroy (6); the reports
// are recorded. Its package is not the ads app's and has no pinned signer, so AdsManager never
// trusts it.
package com.ixtavio.ads.standin;

import android.app.ActivityThread;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.SurfaceControlViewHost;
import android.view.View;
import android.widget.TextView;

import com.ixtavio.mobad.core.AdAppData;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdLoadCallback;
import com.ixtavio.mobad.core.AdLoadCallbackV2;
import com.ixtavio.mobad.core.AdRequest;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdTemplateShowCallback;
import com.ixtavio.mobad.core.FileData;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdLoadCallback;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.process.bridge.provider.BridgeBinder;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdsAppService extends Service {

    public static final String PACKAGE = "com.ixtavio.ads.standin";
    public static final String ACTION = "com.ixtavio.ads.mobad.server";
    public static final String TARGET = "com.ixtavio.mobad.core.AdServer";
    public static final int SDK_VERSION = 570000;
    public static final int NO_FILL = 1001;

    private static final Map<String, String[]> STOCK = new HashMap<>();
    private static final Map<String, Long> DELAY = new HashMap<>();
    private static final Map<String, int[]> STYLE = new HashMap<>();
    private static final Map<String, Detail> DETAIL = new HashMap<>();
    private static final Set<String> EMPTY = new HashSet<>();
    private static final Map<String, Runnable> HELD = new HashMap<>();
    private static final Set<String> SESSIONS = new HashSet<>();
    private static final Map<String, String> TITLES = new HashMap<>();
    private static final Map<String, SurfaceControlViewHost> HOSTS = new HashMap<>();
    // Hosts that were dropped, held for good: an unreleased host that is collected posts its
    // window's end to the main thread, where it fails in whatever app run holds it then.
    private static final List<SurfaceControlViewHost> DROPPED = new ArrayList<>();
    private static final Map<String, AdTemplateShowCallback> TEMPLATES = new HashMap<>();
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Gives the position its ads (none: no fill), answered after {@code delayMs} (0: at once).
     */
    public static synchronized void stock(String posId, long delayMs, String... titles) {
        STOCK.put(posId, titles);
        DELAY.put(posId, delayMs);
    }

    /**
     * Gives the position's ads this template id and special id (else 0 and 0).
     */
    public static synchronized void style(String posId, int templateId, int specialId) {
        STYLE.put(posId, new int[]{templateId, specialId});
    }

    /**
     * Gives the position's ads a price and a level (the response's cacheType and retryCount, which the
     * SDK reads as the ecpm and the level), icon and logo URLs and their app's name, version and
     * developer (else 0, 0, no icon, no logo and no app).
     */
    public static synchronized void detail(String posId, int price, int level, String iconUrl, String logoUrl,
                                           String appName, String appVersion, String developer) {
        DETAIL.put(posId, new Detail(price, level, iconUrl, logoUrl, appName, appVersion, developer));
    }

    /**
     * A multi load of the position succeeds with no ads in it (a server answering with an empty list).
     */
    public static synchronized void emptyAnswer(String posId) {
        EMPTY.add(posId);
    }

    public static synchronized void reset() {
        STOCK.clear();
        DELAY.clear();
        STYLE.clear();
        DETAIL.clear();
        EMPTY.clear();
        HELD.clear();
        SESSIONS.clear();
        TITLES.clear();
        TEMPLATES.clear();
        CALLS.clear();
        DROPPED.addAll(HOSTS.values());
        HOSTS.clear();
    }

    /**
     * Sends a rendered template's event, as the ads app would on its user's action, by the meaning
     * the SDK gives each callback (RemoteRenderView): show, showFail, feedback, click, close, and for
     * its landing page web, webNoVideo, webResume, webPause, webDestroy (which return the SDK's
     * answer). False when the session has no template.
     */
    public static boolean templateEvent(String sessionId, String event) throws RemoteException {
        AdTemplateShowCallback callback;
        synchronized (AdsAppService.class) {
            callback = TEMPLATES.get(sessionId);
        }
        if (null == callback) {
            return false;
        }
        Bundle page = new Bundle();
        page.putString("url", "https://127.0.0.1/ad/" + sessionId);
        switch (event) {
            case "show": callback.onShow(event); return true;
            case "showFail": callback.onShowFailed(AdsAppActivity.NOT_FOUND, "template gone"); return true;
            case "feedback": callback.onFeedBack(); return true;
            case "click": callback.onClick(); return true;
            case "close": callback.onClose(); return true;
            case "web": return callback.showWeb(page);
            case "webNoVideo": return callback.showWebNoVideo(page);
            case "webResume": return callback.resumeWeb();
            case "webPause": return callback.pauseWeb();
            case "webDestroy": return callback.destroyWeb();
            default: return false;
        }
    }

    /** A copy of each call received, as "id:arg,arg,...", oldest first. */
    public static List<String> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    static synchronized boolean isSession(String sessionId) {
        return SESSIONS.contains(sessionId);
    }

    static void record(int methodId, Object[] args) {
        for (Object arg : args) {
            if (arg instanceof Bundle) {
                ((Bundle) arg).size();  // unparcel, so the record shows its values
            }
        }
        CALLS.add(methodId + ":" + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "").replace(", ", ","));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BridgeBinder() {
            @Override
            protected Object onCall(String targetClass, int methodId, Bundle extras, Object[] args) throws BridgeExecuteException {
                if (!TARGET.equals(targetClass)) {
                    throw new BridgeExecuteException("no target " + targetClass, BridgeExecuteException.CODE_NO_METHOD);
                }
                // recorded before it is answered, so the call shows in the log by the time its answer arrives
                record(methodId, args);
                return 5 == methodId ? render(AdsAppService.this, args) : dispatch(methodId, args);
            }
        };
    }

    private static Object dispatch(int methodId, Object[] args) throws BridgeExecuteException {
        switch (methodId) {
            case 1:
                return SDK_VERSION;
            case 2:
            case 10:
            case 17:
                load(methodId, (AdRequest) args[0], (IBinder) args[1]);
                return null;
            case 3:
                synchronized (AdsAppService.class) {
                    HELD.remove((String) args[0]);
                }
                return null;
            case 4:
                synchronized (AdsAppService.class) {
                    HELD.clear();
                }
                return null;
            case 6:
                final SurfaceControlViewHost host;
                synchronized (AdsAppService.class) {
                    TEMPLATES.remove((String) args[0]);
                    host = HOSTS.remove((String) args[0]);
                    if (null != host) {
                        DROPPED.add(host);
                    }
                }
                if (null != host) {
                    final Context owner = host.getView().getContext().getApplicationContext();
                    HANDLER.post(() -> {
                        // a host of an app run that has ended is left to go with it
                        if (owner == ActivityThread.currentApplication()) {
                            host.release();
                        }
                    });
                }
                return null;
            default:
                if (methodId >= 5 && methodId <= 18) {
                    return null;
                }
                throw new BridgeExecuteException("no method " + methodId, BridgeExecuteException.CODE_NO_METHOD);
        }
    }

    /**
     * Id 5 (display id, host token, position, session, extra, width, height, callback): on its main
     * thread, draws the session's ad title at the given width (and height, or the text's own when 0)
     * into a SurfaceControlViewHost for the caller's display and token, and hands back its package.
     * A render again for the session lays the same host out at the new size.
     */
    private static Object render(final Context context, Object[] args) {
        final int displayId = (Integer) args[0];
        final IBinder hostToken = (IBinder) args[1];
        final String sessionId = (String) args[3];
        final int width = (Integer) args[5];
        final int height = (Integer) args[6];
        final AdTemplateShowCallback callback = AdTemplateShowCallback.Stub.asInterface((IBinder) args[7]);
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (context.getApplicationContext() != ActivityThread.currentApplication()) {
                    return;
                }
                try {
                    String title;
                    synchronized (AdsAppService.class) {
                        title = TITLES.get(sessionId);
                    }
                    if (null == title) {
                        callback.onShowFailed(AdsAppActivity.NOT_FOUND, "no ad for session " + sessionId);
                        return;
                    }
                    SurfaceControlViewHost host;
                    synchronized (AdsAppService.class) {
                        host = HOSTS.get(sessionId);
                    }
                    View view = null == host ? new TextView(context) : host.getView();
                    if (null == host) {
                        ((TextView) view).setText(title);
                        view.setPadding(24, 24, 24, 24);
                    }
                    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0 == height
                            ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            : View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                    if (null == host) {
                        host = new SurfaceControlViewHost(context,
                                context.getSystemService(DisplayManager.class).getDisplay(displayId), hostToken);
                        host.setView(view, width, view.getMeasuredHeight());
                        synchronized (AdsAppService.class) {
                            HOSTS.put(sessionId, host);
                        }
                    } else {
                        host.relayout(width, view.getMeasuredHeight());
                    }
                    synchronized (AdsAppService.class) {
                        TEMPLATES.put(sessionId, callback);
                    }
                    callback.showSurface(host.getSurfacePackage(), "tpl-" + sessionId, width, view.getMeasuredHeight());
                } catch (RemoteException e) {
                    CALLS.add("callback failed: " + e);
                }
            }
        });
        return null;
    }

    private static void load(final int methodId, final AdRequest request, final IBinder callback) {
        final String[] titles;
        final int[] style;
        final boolean empty;
        final Detail detail;
        long delay;
        synchronized (AdsAppService.class) {
            titles = STOCK.get(request.getPosId());
            style = STYLE.containsKey(request.getPosId()) ? STYLE.get(request.getPosId()) : new int[2];
            empty = EMPTY.contains(request.getPosId());
            detail = DETAIL.containsKey(request.getPosId()) ? DETAIL.get(request.getPosId()) : new Detail(0, 0, null, null, null, null, null);
            Long d = DELAY.get(request.getPosId());
            delay = null == d ? 0 : d;
        }
        final String requestId = request.getRequestId();
        Runnable reply = new Runnable() {
            @Override
            public void run() {
                try {
                    answer(methodId, requestId, null == titles ? new String[0] : titles, style, detail, empty, callback);
                } catch (RemoteException e) {
                    CALLS.add("callback failed: " + e);
                }
            }
        };
        if (delay <= 0) {
            reply.run();
            return;
        }
        synchronized (AdsAppService.class) {
            HELD.put(requestId, reply);
        }
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                Runnable held;
                synchronized (AdsAppService.class) {
                    held = HELD.remove(requestId);
                }
                if (null != held) {
                    held.run();
                }
            }
        }, delay);
    }

    private static void answer(int methodId, String requestId, String[] titles, int[] style, Detail detail, boolean empty, IBinder callback) throws RemoteException {
        if (titles.length == 0 && !(empty && methodId == 10)) {
            if (methodId == 2) {
                AdLoadCallback.Stub.asInterface(callback).onFailure(NO_FILL, "no ad", false);
            } else if (methodId == 17) {
                AdLoadCallbackV2.Stub.asInterface(callback).onFailure(NO_FILL, "no ad", false);
            } else {
                MultiAdLoadCallback.Stub.asInterface(callback).onFailure(NO_FILL, "no ad", false);
            }
            return;
        }
        List<AdData> ads = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            ads.add(adData(requestId, requestId + "-s" + i, titles[i], methodId == 17, style, detail));
        }
        if (methodId == 2) {
            AdLoadCallback.Stub.asInterface(callback).onSuccess(response(requestId, ads.get(0).getSessionId(), detail), false);
        } else if (methodId == 17) {
            AdData ad = ads.get(0);
            AdLoadCallbackV2.Stub.asInterface(callback).onSuccess(response(requestId, ad.getSessionId(), detail), ad, false);
        } else {
            List<AdResponse> responses = new ArrayList<>();
            for (AdData ad : ads) {
                responses.add(response(requestId, ad.getSessionId(), detail));
            }
            Parcel p = Parcel.obtain();
            p.writeTypedList(responses);
            p.writeTypedList(ads);
            p.setDataPosition(0);
            MultiAdResponse multiResponse = MultiAdResponse.CREATOR.createFromParcel(p);
            MultiAdData multiData = MultiAdData.CREATOR.createFromParcel(p);
            p.recycle();
            MultiAdLoadCallback.Stub.asInterface(callback).onSuccess(multiResponse, multiData, false);
        }
    }

    /** AdResponse has no constructor: write its six fields the way its parcel is read. */
    private static AdResponse response(String requestId, String sessionId, Detail detail) {
        Parcel p = Parcel.obtain();
        writeResponse(p, requestId, sessionId, detail);
        p.setDataPosition(0);
        AdResponse response = AdResponse.CREATOR.createFromParcel(p);
        p.recycle();
        return response;
    }

    private static void writeResponse(Parcel p, String requestId, String sessionId, Detail detail) {
        synchronized (AdsAppService.class) {
            SESSIONS.add(sessionId);
        }
        p.writeString(requestId);
        p.writeString(sessionId);
        p.writeLong(System.currentTimeMillis() + 30 * 60 * 1000);  // expireTime
        p.writeInt(0);  // statusCode
        p.writeInt(detail.price);  // cacheType
        p.writeInt(detail.level);  // retryCount
    }

    /** AdData in the order its parcel constructor reads it. */
    private static AdData adData(String requestId, String sessionId, String title, boolean video, int[] style, Detail detail) {
        Parcel p = Parcel.obtain();
        writeResponse(p, requestId, sessionId, detail);
        p.writeString("mat-" + sessionId);  // matId
        p.writeString("standin");  // adSource
        p.writeString("About " + title);  // desc
        p.writeString(title);
        synchronized (AdsAppService.class) {
            TITLES.put(sessionId, title);
        }
        p.writeTypedList(Collections.singletonList(file(title + ".png")));  // imgList
        p.writeStringList(Collections.singletonList("ad"));  // labelList
        p.writeByte((byte) 1);  // showLogo
        p.writeParcelable(null == detail.logoUrl ? null : file(detail.logoUrl), 0);  // logoUrl
        p.writeString("广告");  // logoText
        p.writeString("Open");  // clickBnText
        p.writeParcelable(null == detail.iconUrl ? null : file(detail.iconUrl), 0);  // iconUrl
        p.writeParcelable(video ? file(title + ".mp4") : null, 0);  // videoUrl
        p.writeInt(0);  // closeBnStyle
        p.writeParcelable(null == detail.appName ? null : appData(detail), 0);  // adAppData
        p.writeLong(video ? 15000 : 0);  // duration
        p.writeByte((byte) 1);  // showFeedback
        p.writeInt(1);  // actionType
        p.writeInt(style[0]);  // templateId
        p.writeInt(style[1]);  // specialId
        for (int i = 0; i < 3; i++) {
            p.writeInt(0);  // videoPlayerType, extraActionType, videoActionType
        }
        p.writeString(null);  // extraUrl
        p.writeString("https://127.0.0.1/ad/" + sessionId);  // targetUrl
        p.writeString(null);  // downloadUrl
        for (int i = 0; i < 3; i++) {
            p.writeInt(0);  // surfingType, installedAction, downloadStyle
        }
        for (int i = 0; i < 3; i++) {
            p.writeParcelable(null, 0);  // oapsData, instantData, miniData
        }
        p.writeString("https://127.0.0.1/ad/" + sessionId);  // landingPageUrl
        p.writeParcelable(null, 0);  // activationData
        p.writeInt(0);  // carouselTime
        p.writeByte((byte) (video ? 1 : 0));  // autoPlay
        p.writeInt(30);  // showInterval (minutes)
        p.writeByte((byte) 0);  // playSilence
        p.writeInt(1);  // clickInterval (minutes)
        p.setDataPosition(0);
        AdData data = AdData.CREATOR.createFromParcel(p);
        p.recycle();
        return data;
    }

    /** FileData in its own parcel: fileName, fileUrl (a URL given whole, else one under the stand-in's files). */
    private static FileData file(String name) {
        Parcel p = Parcel.obtain();
        p.writeString(name.substring(name.lastIndexOf('/') + 1));
        p.writeString(name.contains("://") ? name : "https://127.0.0.1/files/" + name);
        p.setDataPosition(0);
        FileData file = FileData.CREATOR.createFromParcel(p);
        p.recycle();
        return file;
    }

    /** AdAppData in its own parcel: appName, appVersion, developer. */
    private static AdAppData appData(Detail detail) {
        Parcel p = Parcel.obtain();
        p.writeString(detail.appName);
        p.writeString(detail.appVersion);
        p.writeString(detail.developer);
        p.setDataPosition(0);
        AdAppData app = AdAppData.CREATOR.createFromParcel(p);
        p.recycle();
        return app;
    }

    /** What detail() gives a position's ads. */
    private static class Detail {
        final int price;
        final int level;
        final String iconUrl;
        final String logoUrl;
        final String appName;
        final String appVersion;
        final String developer;

        Detail(int price, int level, String iconUrl, String logoUrl, String appName, String appVersion, String developer) {
            this.price = price;
            this.level = level;
            this.iconUrl = iconUrl;
            this.logoUrl = logoUrl;
            this.appName = appName;
            this.appVersion = appVersion;
            this.developer = developer;
        }
    }
}
