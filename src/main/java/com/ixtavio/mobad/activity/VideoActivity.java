package com.ixtavio.mobad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixtavio.mobad.model.utils.AdHelper;

/**
 * The SDK's video screen. It takes what VideoActivityLauncher puts in its intent: the ad data,
 * action type, bid price, screen mode and the show/web callback binders; in screen mode it runs
 * full screen.
 */
public class VideoActivity extends Activity {

    protected AdHelper.AdHelperData adHelperData;
    protected int actionType;
    protected int bidPrice;
    protected boolean screenMode;
    protected IBinder adShowCallback;
    protected IBinder webShowCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        adHelperData = (AdHelper.AdHelperData) intent.getSerializableExtra("adHelpData");
        actionType = intent.getIntExtra("actionType", 0);
        bidPrice = intent.getIntExtra("bidPrice", 0);
        screenMode = intent.getBooleanExtra("screenMode", false);
        Bundle extras = intent.getExtras();
        if (null != extras) {
            adShowCallback = extras.getBinder("adShowCallback");
            webShowCallback = extras.getBinder("webShowCallback");
        }
        if (screenMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(new FrameLayout(this));
    }
}
