package com.ixtavio.cmn.an.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Screen facts: size, rotation, full-screen state and px/dp conversion.
 */
public class ScreenUtil {
    private static volatile DisplayMetrics realMetrics;
    private static volatile DisplayMetrics appMetrics;

    /** Reads the screen's full size and the size an app window gets, once. */
    public static void init(Context context) {
        if (null != realMetrics) {
            return;
        }
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
        appMetrics = context.getResources().getDisplayMetrics();
        realMetrics = real;
    }

    /** The splash's width in px: the screen's. */
    public static int getSplashWidth(Context context, boolean isBottomAreaNeeded) {
        init(context);
        return (isBottomAreaNeeded ? appMetrics : realMetrics).widthPixels;
    }

    /** The splash's height in px: the whole screen, or the app window's when the host keeps a bottom area. */
    public static int getSplashHeight(Context context, boolean isBottomAreaNeeded) {
        init(context);
        return (isBottomAreaNeeded ? appMetrics : realMetrics).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The display rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getScreenRotation(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Whether the activity's window has the full-screen flag.
     */
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
