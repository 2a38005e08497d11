package com.heytap.nearx.tap;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the OkHttp fork's connection pool (outside code): the connections it holds. */
public class ConnectionPool {
    public final Set<ConnectionBase> connections = new CopyOnWriteArraySet<>();

    public void release(ConnectionBase connection) {
        connections.remove(connection);
    }
}
