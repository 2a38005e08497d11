/*
 * Holds the values one interstitial ad for a position is created with, in final fields that the
 * constructor sets once: the activity, ad manager, position id, flag, function config, request
 * params, reporter and callback.
 */
package com.ixtavio.mobad.splash;

import android.app.Activity;

import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.interstitial.AdRequestParams;
import com.ixtavio.mobad.ad.interstitial.InterstitialAd;
import com.ixtavio.mobad.cmn.func.FuncConfig;

/**
 * The in-process interstitial ad of one position.
 */
public class SplashAdImpl implements InterstitialAd {

    private final Activity activity;
    private final AdManager adManager;
    private final String posId;
    private final boolean hideFlag;
    private final FuncConfig funcConfig;
    private final AdRequestParams requestParams;
    /**
     * Reporter and callback are typed Object, so any use beyond Object's own methods needs a cast.
     */
    private final Object reporter;
    private final Object callback;

    public SplashAdImpl(Activity activity, AdManager adManager, String posId, boolean hideFlag, FuncConfig funcConfig,
                        AdRequestParams requestParams, Object reporter, Object callback) {
        this.activity = activity;
        this.adManager = adManager;
        this.posId = posId;
        this.hideFlag = hideFlag;
        this.funcConfig = funcConfig;
        this.requestParams = requestParams;
        this.reporter = reporter;
        this.callback = callback;
    }
}
