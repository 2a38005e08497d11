package com.ixtavio.cmn.an.transactivity.api;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

/**
 * What runs inside the transit activity, told of its lifecycle. It travels in the activity's intent,
 * so a subclass keeps only serialisable fields (a key to look the real work up by).
 */
public class TransActivityCallback implements Serializable {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
