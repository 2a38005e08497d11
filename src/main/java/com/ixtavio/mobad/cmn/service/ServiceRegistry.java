/*
 * Holds, in one process-wide instance, the function config and extra object passed to init. Both
 * fields are volatile, so values set on one thread are seen on others.
 */
package com.ixtavio.mobad.cmn.service;

import com.ixtavio.mobad.cmn.func.FuncConfig;

/**
 * Keeps the function config the SDK services were registered with.
 */
public class ServiceRegistry {

    private static final ServiceRegistry INSTANCE = new ServiceRegistry();

    /**
     * Null until init runs; a second init replaces both values.
     */
    private volatile FuncConfig funcConfig;
    private volatile Object extra;

    public static ServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void init(FuncConfig funcConfig, Object extra) {
        this.funcConfig = funcConfig;
        this.extra = extra;
    }
}
