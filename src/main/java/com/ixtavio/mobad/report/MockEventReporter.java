/*
 * Sends one event report per call without blocking the caller. The server client is fetched on the
 * calling thread, then the JSON body is built and sent on the thread pool. When the dispatcher has
 * no client, the report is dropped; a failure on the pool thread is logged, not thrown.
 */
package com.ixtavio.mobad.report;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.thread.ThreadPool;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.entry.AdDispatcher;

import org.json.JSONObject;

/**
 * Reports a suspected simulated click on a template to the ads app (event report, id 7), on the
 * thread pool.
 */
public class MockEventReporter {

    public static void report(Context context, final String slotId, final String style, final int mockEvent, final boolean disallowClick) {
        final AdServerClient client = AdDispatcher.getInstance().getServerClient();
        if (null == client) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // JSONObject.put throws a checked JSONException, which the catch covers. For
                    // example, style "2", mockEvent 1 and disallowClick true send
                    // {"type":"mock_event","style":"2","mockEvent":1,"disallowClick":true}.
                    JSONObject event = new JSONObject().put("type", "mock_event").put("style", style)
                            .put("mockEvent", mockEvent).put("disallowClick", disallowClick);
                    client.reportEvent(slotId, event.toString());
                } catch (Exception e) {
                    LogUtil.warn("Ads-MockEventReporter", "report fail", e);
                }
            }
        });
    }
}
