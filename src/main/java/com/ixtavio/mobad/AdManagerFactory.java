package com.ixtavio.mobad;

import android.content.Context;

import com.ixtavio.mobad.service.ServiceLocator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates one {@link AdManager} per application context on {@link #init} and hands it out again.
 */
public class AdManagerFactory {

    private static final AdManagerFactory INSTANCE = new AdManagerFactory();

    private final Map<Context, AdManager> managers = new ConcurrentHashMap<>();

    public static AdManagerFactory getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        final Context appContext = ServiceLocator.getContext(context);
        managers.putIfAbsent(appContext, new AdManager() {
            @Override
            public Context getContext() {
                return appContext;
            }
        });
    }

    /**
     * @return the manager created for this context's application, or null when none was created.
     */
    public AdManager getAdManager(Context context) {
        return context == null ? null : managers.get(ServiceLocator.getContext(context));
    }
}
