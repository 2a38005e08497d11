package com.ixtavio.mobad.entry;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.mobad.core.AdSession;
import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.process.bridge.selector.TargetSelector;

/**
 * Builds what the SDK sends along with each call to the ads app about one ad.
 */
public class AdSessionFactory {
    /**
     * This SDK's version code: the ads app reads AdRequest's support flags from 570000 on.
     */
    public static final int SDK_VERSION_CODE = 570000;

    /**
     * The ad kind (adGoodType) of the native template ads' reports, their AdRequest's adType.
     */
    public static final int NATIVE_TEMPLATE_AD_TYPE = 4112;

    /**
     * The ad kind of banner ads (their AdRequest's adType and their reports'), in the series of
     * the native ads' kinds (2056, 4112).
     */
    public static final int AD_TYPE = 257;

    /**
     * The session the image loads of the ads app's ads share.
     */
    public static AdSession create(Context context, Bundle initBundle, TargetSelector selector) {
        return new AdSession();
    }

    public static AppExtraInfo create(AdParams params) {
        return new AppExtraInfo(SDK_VERSION_CODE, "");
    }

    /**
     * Whether a multi load's data can become ads: it holds at least one item.
     */
    public static boolean isTransformable(MultiAdData data) {
        return null != data && null != data.getItems() && !data.getItems().isEmpty();
    }
}
