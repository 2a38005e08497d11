package com.ixtavio.mobad.ad.nativead;

/**
 * The advertised app's details.
 */
public interface AppDetailInfo {
    String getVersionName();

    String getAuthorName();

    String getAppName();
}
