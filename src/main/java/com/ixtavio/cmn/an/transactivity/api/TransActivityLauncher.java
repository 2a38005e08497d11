package com.ixtavio.cmn.an.transactivity.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the transparent transit activity for a caller that holds no Activity: the callback then
 * runs with the activity as it is created, resumed and stopped.
 */
public class TransActivityLauncher {
    static final String EXTRA_CALLBACK = "com.ixtavio.cmn.an.transactivity.CALLBACK";

    public static void start(Context context, TransActivityCallback callback) {
        Intent intent = new Intent(context, TransActivity.class).putExtra(EXTRA_CALLBACK, callback);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
