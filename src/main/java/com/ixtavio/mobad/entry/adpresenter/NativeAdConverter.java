package com.ixtavio.mobad.entry.adpresenter;

import android.os.Bundle;

import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.nativead.AdLoadListener;
import com.ixtavio.mobad.ad.nativead.TemplateAdItem;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.MultiAdResponse;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.nativead.loader.NativeAdRenderer;
import com.ixtavio.mobad.nativead.loader.TemplateNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a multi load of native template ads into the host's ads: an ad whose template id the SDK
 * has a template view of is drawn here (TemplateNativeAd), any other is drawn by the ads app
 * (NativeAdRenderer, by its session). The data's items carry their responses' fields.
 */
public class NativeAdConverter {

    /** Null when the data holds no ad. */
    public static List<TemplateAdItem> convert(AdManager adManager, String posId, MultiAdResponse response, MultiAdData data, AdParams adParams,
                                               AdServerClient client, WebShowController webShowController, AdLoadListener listener, Bundle extras) {
        if (!AdSessionFactory.isTransformable(data)) {
            return null;
        }
        List<TemplateAdItem> ads = new ArrayList<>();
        for (AdData adData : data.getItems()) {
            if (null == adData) {
                continue;
            }
            TemplateNativeAd local = new TemplateNativeAd(adManager, posId, adData, adParams, client, webShowController, listener, extras);
            if (null != local.getView()) {
                ads.add(local);
            } else {
                local.destroy();
                ads.add(new NativeAdRenderer(adManager.getContext(), posId, adData, adParams, client, webShowController, listener));
            }
        }
        return ads.isEmpty() ? null : ads;
    }
}
