package com.heytap.nearx.tap;

/** Stand-in for the OkHttp fork's stream allocation (outside code): the allocation a failure is told to. */
public class StreamAllocation {
    public RealStreamAllocation realStreamAllocation;
}
