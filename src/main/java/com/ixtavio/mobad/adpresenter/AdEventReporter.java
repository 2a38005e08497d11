/*
 * Each public method gathers its values on the caller's thread: the session id from the AdData, a
 * Bundle of the view's geometry, or an AdClickData. It then wraps the matching AdServerClient call
 * in a Report, which the private send posts to the ThreadPool. Bridge failures are logged and
 * dropped, so no caller learns whether a report arrived. A null client drops the report with a
 * debug log, and a null AdData sends a null session id.
 */
package com.ixtavio.mobad.adpresenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.core.AdClickData;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.web.WebClickCallback;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

/**
 * The template presenter's reports to the ads app, sent through its AdServerClient on the thread
 * pool (the client refuses the main thread): show with the view's position and size in dp (id 12),
 * clicks (id 15), video progress (id 14), render success (id 18) and render or decode failure
 * (id 13). A click by area is also handed to the AdHandler, which performs the ad's action.
 */
public class AdEventReporter {
    private static final String TAG = "Ads-AdEventReporter";

    /**
     * Lets each public method hand its single client call to send as one object that runs later on
     * a pool thread.
     */
    interface Report {
        void send(AdServerClient client) throws BridgeExecuteException, BridgeDispatchException;
    }

    public static void reportShow(AdServerClient client, final AppExtraInfo extraInfo, final String slotId, final int templateType, AdData adData,
                                  final int style, final int sourceType, int[] posDp, int widthDp, int heightDp) {
        // Read now rather than in the pool task, so the task captures only the string and not the
        // AdData.
        final String sessionId = sessionOf(adData);
        final Bundle viewInfo = viewInfo(posDp, widthDp, heightDp);
        send(client, new Report() {
            @Override
            public void send(AdServerClient c) throws BridgeExecuteException, BridgeDispatchException {
                c.reportDownload(slotId, templateType, sessionId, style, sourceType, viewInfo, extraInfo);
            }
        });
    }

    public static void reportOtherClick(AdServerClient client, final String slotId, final int templateType, AdData adData, int[] coords, final AppExtraInfo extraInfo) {
        final String sessionId = sessionOf(adData);
        // The coords array becomes the pointer ids, and the timestamp is taken at call time, not
        // when the pool runs the report.
        final AdClickData clickData = new AdClickData.Builder().setPointerIds(coords).setTimestamp(System.currentTimeMillis()).build();
        send(client, new Report() {
            @Override
            public void send(AdServerClient c) throws BridgeExecuteException, BridgeDispatchException {
                c.reportClickData(slotId, templateType, sessionId, clickData, extraInfo);
            }
        });
    }

    public static void reportVideoProgress(AdServerClient client, final String slotId, final int templateType, AdData adData, int percent,
                                           long total, long current, final boolean clickAllowed, final AppExtraInfo extraInfo) {
        final String sessionId = sessionOf(adData);
        // Packs percent, total and current into one array, with total and current narrowed to int
        // by the cast; for example, 40% of a 15000 ms video at 6000 ms gives {40, 15000, 6000}.
        final int[] progress = {percent, (int) total, (int) current};
        send(client, new Report() {
            @Override
            public void send(AdServerClient c) throws BridgeExecuteException, BridgeDispatchException {
                c.reportBatch(slotId, templateType, sessionId, clickAllowed, progress, extraInfo);
            }
        });
    }

    public static void reportRenderSuccess(AdServerClient client, final AppExtraInfo extraInfo, final String slotId, final int templateType, AdData adData, final int style) {
        final String sessionId = sessionOf(adData);
        send(client, new Report() {
            @Override
            public void send(AdServerClient c) throws BridgeExecuteException, BridgeDispatchException {
                // The true argument marks a successful render; failures go through reportAction in
                // reportFailure instead of passing false here.
                c.reportAdResult(slotId, templateType, sessionId, style, true, extraInfo);
            }
        });
    }

    /**
     * stage: "4" render, "5" image decode.
     */
    public static void reportFailure(AdServerClient client, final AppExtraInfo extraInfo, final String slotId, final int templateType, AdData adData,
                                     final int style, final String stage, final String reason) {
        final String sessionId = sessionOf(adData);
        send(client, new Report() {
            @Override
            public void send(AdServerClient c) throws BridgeExecuteException, BridgeDispatchException {
                // stage is parsed here on the pool thread, so "5" for an image decode failure
                // becomes 5; the catch in send covers only the two bridge exceptions.
                c.reportAction(slotId, templateType, sessionId, style, reason, Integer.parseInt(stage), extraInfo);
            }
        });
    }

    /**
     * The click data carries the area code, the touch point, the view's position and size in dp, the
     * video position, whether the click falls in the effective window and whether the ad was clicked.
     */
    public static void reportClick(AdServerClient client, AdHandler adHandler, final AppExtraInfo extraInfo, final String slotId, final int templateType,
                                   AdData adData, int style, Context context, int clickType, long videoPos, int[] touchCoords, int[] viewPosDp,
                                   int widthDp, int heightDp, WebClickCallback callback, View view, boolean isClickEffect, boolean clicked, boolean clickModeIs1) {
        final String sessionId = sessionOf(adData);
        // Starts from the same left, top, width and height Bundle that reportShow sends, then adds
        // style, video position and the click-mode flag.
        Bundle extras = viewInfo(viewPosDp, widthDp, heightDp);
        extras.putInt("style", style);
        extras.putLong("videoPos", videoPos);
        extras.putBoolean("clickMode1", clickModeIs1);
        final AdClickData clickData = new AdClickData.Builder().setClickType(clickType).setPointerIds(touchCoords).setExtras(extras)
                .setClickable(isClickEffect).setTimestamp(System.currentTimeMillis()).setReported(clicked).build();
        send(client, new Report() {
            @Override
            public void send(AdServerClient c) throws BridgeExecuteException, BridgeDispatchException {
                c.reportClickData(slotId, templateType, sessionId, clickData, extraInfo);
            }
        });
        // Runs on the caller's thread right after posting, without waiting for the report; a null
        // handler only skips the ad's action.
        if (null != adHandler) {
            adHandler.handleClick();
        }
    }

    private static String sessionOf(AdData adData) {
        return null == adData ? null : adData.getSessionId();
    }

    /**
     * posDp must hold at least x then y. For example, {16, 200} with a 328x180 view gives left 16,
     * top 200, width 328 and height 180; a shorter array throws on the caller's thread.
     */
    private static Bundle viewInfo(int[] posDp, int widthDp, int heightDp) {
        Bundle info = new Bundle();
        info.putInt("left", posDp[0]);
        info.putInt("top", posDp[1]);
        info.putInt("width", widthDp);
        info.putInt("height", heightDp);
        return info;
    }

    private static void send(final AdServerClient client, final Report report) {
        // Checked before posting, so a missing client costs no pool task.
        if (null == client) {
            LogUtil.debug(TAG, "no server client");
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    report.send(client);
                } catch (BridgeExecuteException | BridgeDispatchException e) {
                    LogUtil.warn(TAG, "report fail", e);
                }
            }
        });
    }
}
