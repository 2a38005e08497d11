package com.heytap.nearx.tap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the OkHttp fork's stream allocation (outside code): keeps the failures reported to it. */
public class RealStreamAllocation extends StreamAllocation {
    public final List<Exception> exceptions = new CopyOnWriteArrayList<>();

    public void reportException(Exception e) {
        exceptions.add(e);
    }
}
