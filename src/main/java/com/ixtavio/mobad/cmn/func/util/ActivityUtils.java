/*
 * Checks through the package manager whether an activity class is declared for the given
 * activity's package.
 */
package com.ixtavio.mobad.cmn.func.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

public class ActivityUtils {

    /**
     * Whether the app's manifest declares the activity class.
     */
    public static boolean isActivityRegistered(Activity activity, Class<?> activityClass) {
        try {
            // Flags 0 ask for no extra info. Only whether the lookup succeeds matters, because an
            // undeclared component throws NameNotFoundException.
            activity.getPackageManager().getActivityInfo(new ComponentName(activity, activityClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
