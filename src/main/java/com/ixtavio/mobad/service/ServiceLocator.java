package com.ixtavio.mobad.service;

import android.content.Context;

public class ServiceLocator {

    /**
     * @return the application context that ad managers are kept for; the context itself when it has none.
     */
    public static Context getContext(Context context) {
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }
}
