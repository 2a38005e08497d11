package com.heytap.nearx.track.event;

import com.heytap.nearx.track.TrackContext;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the nearx track SDK 2.0's event (outside code): committed into its context's list. */
public class TrackEvent {
    private final String eventId;
    private final Map<String, String> values = new LinkedHashMap<>();

    public TrackEvent(String group, String eventId) {
        this.eventId = eventId;
    }

    public TrackEvent add(String key, String value) {
        values.put(key, value);
        return this;
    }

    public void commit(TrackContext context) {
        context.events.add(eventId + " " + values);
    }
}
