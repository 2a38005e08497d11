/*
 * Declares three ways in for the video screen: a launch from any context taking show and web
 * callbacks and returning nothing, a launch from an activity returning a boolean, and a boolean
 * check on an activity.
 */
package com.ixtavio.mobad.video.player;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.mobad.callback.AdShowCallback;
import com.ixtavio.mobad.model.utils.AdHelper;
import com.ixtavio.mobad.web.WebShowCallback;

/**
 * Opens the SDK's video screen.
 */
public interface VideoPlayer {
    void launchVideoFromContext(Context context, AdHelper.AdHelperData adHelperData, boolean useNative, int bidPrice, AdShowCallback adShowCallback, WebShowCallback webShowCallback, int actionType);

    boolean launchVideoFromActivity(Activity activity, AdHelper.AdHelperData adHelperData, int bidPrice, int actionType, AdShowCallback adShowCallback);

    boolean canLaunchVideo(Activity activity);
}
