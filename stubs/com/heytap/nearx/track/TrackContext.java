package com.heytap.nearx.track;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the nearx track SDK 2.0's per-app context (outside code): keeps the events committed to it. */
public class TrackContext {
    private static final Map<Integer, TrackContext> CONTEXTS = new ConcurrentHashMap<>();
    public final List<String> events = new CopyOnWriteArrayList<>();

    public static TrackContext get(int appCode) {
        return CONTEXTS.computeIfAbsent(appCode, code -> new TrackContext());
    }
}
