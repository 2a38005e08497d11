package com.ixtavio.cmn.an.sys.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Installed-package facts from the package manager.
 */
public class PkgUtil {

    public static boolean isInstalled(Context context, String packageName) {
        return null != getPackageInfo(context, packageName);
    }

    /** The version code, or -1 when the package is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return null == info ? -1 : (int) info.getLongVersionCode();
    }

    /** The version name, or null when the package is not installed. */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return null == info ? null : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (null == context || null == packageName) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
