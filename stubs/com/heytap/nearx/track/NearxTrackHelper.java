package com.heytap.nearx.track;

/** Stand-in for the nearx track SDK 2.0 (outside code): whether the host initialised it. */
public class NearxTrackHelper {
    public static volatile boolean hasInit;
}
