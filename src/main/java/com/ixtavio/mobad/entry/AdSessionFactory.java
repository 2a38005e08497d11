package com.ixtavio.mobad.entry;

import com.ixtavio.mobad.core.AppExtraInfo;

/**
 * Builds what the SDK sends along with each call to the ads app about one ad.
 */
public class AdSessionFactory {
    /**
     * This SDK's version code: the ads app reads AdRequest's support flags from 570000 on.
     */
    public static final int SDK_VERSION_CODE = 570000;

    public static AppExtraInfo create(AdParams params) {
        return new AppExtraInfo(SDK_VERSION_CODE, "");
    }
}
