package com.ixtavio.mobad;

import android.content.Context;
import android.os.Bundle;

/**
 * The ad context of a host app that the ads app serves: its app context; the app's config and the
 * host's service come along for the ad objects made in it.
 */
public class AdManagerImpl implements AdManager {
    private final Context context;

    public AdManagerImpl(Context context, String appId, String channel, String version, String extra, Bundle initParams, ContextService contextService) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
