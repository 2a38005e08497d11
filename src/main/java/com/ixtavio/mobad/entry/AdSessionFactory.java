package com.ixtavio.mobad.entry;

import com.ixtavio.mobad.core.AppExtraInfo;
import com.ixtavio.mobad.core.MultiAdData;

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
    public static final int CHANNEL = 4112;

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
