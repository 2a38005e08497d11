/*
 * Starts VideoActivity to play an ad video, putting ad data, action type and bid price into the
 * intent as extras and sending the show callbacks as binders in a bundle. Launching from a plain
 * Context adds FLAG_ACTIVITY_NEW_TASK when that context is not an Activity, and it also forwards a
 * web callback. Launching from an Activity first checks canLaunchVideo, returns false if that
 * fails, and passes along whether the caller's window is full screen.
 */
package com.ixtavio.mobad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.cmn.an.ui.screen.ScreenUtil;
import com.ixtavio.mobad.activity.VideoActivity;
import com.ixtavio.mobad.cmn.func.util.ActivityUtils;
import com.ixtavio.mobad.model.utils.AdHelper;
import com.ixtavio.mobad.callback.AdShowCallback;
import com.ixtavio.mobad.video.player.VideoPlayer;
import com.ixtavio.mobad.web.WebShowCallback;

public class VideoActivityLauncher  implements VideoPlayer {

    @Override
     public void launchVideoFromContext(Context context, AdHelper.AdHelperData adHelperData, boolean useNative, int bidPrice, AdShowCallback adShowCallback, WebShowCallback webShowCallback,int actionType) {
         Intent oIntent = new Intent();
         oIntent.setClass(context, VideoActivity.class);
         // The extra keys here must match what VideoActivity reads.
         oIntent.putExtra("adHelpData", adHelperData);
         oIntent.putExtra("actionType", actionType);
         oIntent.putExtra("bidPrice", bidPrice);
         Bundle bundle = new Bundle();
         if (null != adShowCallback) {
             bundle.putBinder("adShowCallback", adShowCallback.asBinder());
         }
         if (null != webShowCallback) {
             bundle.putBinder("webShowCallback", webShowCallback.asBinder());
         }

         // The bundle is attached only when at least one callback binder was put in it.
         if (!bundle.isEmpty()) {
             oIntent.putExtras(bundle);
         }
         // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
         // context such as an application context.
         if (!(context instanceof Activity)) {
             oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
         context.startActivity(oIntent);

    }

    @Override
    public boolean launchVideoFromActivity(Activity activity, AdHelper.AdHelperData adHelperData, int bidPrice, int actionType, final AdShowCallback adShowCallback) {
        // A null activity or an unregistered VideoActivity gives false and starts nothing.
        if (!canLaunchVideo(activity)) {
            return false;
        }

        Intent oIntent = new Intent(activity, VideoActivity.class);
        oIntent.putExtra("adHelpData", adHelperData);
        oIntent.putExtra("actionType", actionType);
        oIntent.putExtra("bidPrice", bidPrice);
        // Full screen if ScreenUtil says so, otherwise if the decor view has the fullscreen bit
        // set: for example, a visibility of 0x4 masked with SYSTEM_UI_FLAG_FULLSCREEN (0x4) gives
        // 0x4, so the result is true.
        boolean fullScreen = ScreenUtil.isFullScreen(activity)? true: ((activity.getWindow().getDecorView().getSystemUiVisibility()&View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN);
        oIntent.putExtra("screenMode", fullScreen);
        Bundle bundle = new Bundle();
        if (null != adShowCallback) {
            bundle.putBinder("adShowCallback", adShowCallback.asBinder());
        }
        if (!bundle.isEmpty()) {
            oIntent.putExtras(bundle);
        }

        activity.startActivity(oIntent);
        com.ixtavio.cmn.an.log.LogUtil.debug("RewardedVideoAdPlayer", "start inter activity");
        return true;
    }

    @Override
    public boolean canLaunchVideo(Activity activity) {
         if (null == activity) {
             return false;
         }
        // ActivityUtils.isActivityRegistered decides this check, so an unregistered VideoActivity
        // is refused before any start attempt.
        if (!ActivityUtils.isActivityRegistered(activity, VideoActivity.class)) {
            return false;
        }
        return true;

    }
}
