package com.ixtavio.mobad.entry.adpresenter;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

/**
 * Sends the user's feedback on an ad to the ads app (id 18) on the thread pool.
 */
public class FeedbackReporter {

    /**
     * tag: the FeedbackTag's code, -1 when the dialog closed without one; fromWeb: the ad was drawn
     * by the ads app.
     */
    public static void report(final AdServerClient client, final String posId, final int adType, final String sessionId, final int tag,
                              final boolean fromWeb, final AppExtraInfo extraInfo) {
        if (null == client) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.reportAdResult(posId, adType, sessionId, tag, fromWeb, extraInfo);
                } catch (BridgeExecuteException | BridgeDispatchException e) {
                    LogUtil.warn("Ads-Feedback", "report fail", e);
                }
            }
        });
    }
}
