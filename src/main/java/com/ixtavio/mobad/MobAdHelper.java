package com.ixtavio.mobad;

import android.content.Context;

import com.ixtavio.mobad.service.ServiceLocator;

/**
 * Holds what the in-process SDK was started with, from init until destroy.
 */
public class MobAdHelper {

    private Context context;
    private String channel;

    public void init(Context context, String channel) {
        this.context = ServiceLocator.getContext(context);
        this.channel = channel;
    }

    public void destroy() {
        context = null;
        channel = null;
    }
}
