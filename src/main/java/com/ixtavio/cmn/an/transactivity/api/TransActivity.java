package com.ixtavio.cmn.an.transactivity.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * The transparent transit activity (declared in the manifest): hands its lifecycle to the callback
 * it was started with, and finishes at once without one.
 */
public class TransActivity extends Activity {
    private TransActivityCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (TransActivityCallback) getIntent().getSerializableExtra(TransActivityLauncher.EXTRA_CALLBACK);
        if (null == callback) {
            finish();
            return;
        }
        callback.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != callback) {
            callback.onResume(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != callback) {
            callback.onStop(this);
        }
    }
}
