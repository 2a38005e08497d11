package com.oplus.nearx.track;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the oplus track SDK 3.0 (outside code): one instance per app id keeping the events
 * tracked through it, and whether it collects exceptions.
 */
public class TrackApi {
    private static final Map<Long, TrackApi> INSTANCES = new ConcurrentHashMap<>();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public volatile boolean collectsExceptions;

    public static TrackApi getInstance(long appId) {
        return INSTANCES.computeIfAbsent(appId, id -> new TrackApi());
    }

    public void track(String group, String eventId, JSONObject properties) {
        events.add(group + "/" + eventId + " " + properties);
    }

    public void initExceptionCollector(Context context) {
        collectsExceptions = true;
    }
}
