package com.ixtavio.mobad.entry.adpresenter;

import android.os.Bundle;

import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.listener.AdRequestParams;
import com.ixtavio.mobad.banner.controller.BannerContainerController;
import com.ixtavio.mobad.banner.controller.BannerController;
import com.ixtavio.mobad.banner.controller.TemplateBannerController;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdResponse;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdParams;

/**
 * Picks a loaded banner's renderer: the SDK's own template when the ad's data came with it and the
 * SDK has its template id, else the ads app draws the response's session.
 */
public class BannerControllerFactory {

    /** Null when there is nothing to draw. */
    public static BannerController create(AdManager adManager, String posId, AdResponse adResponse, AdData adData, AdParams adParams,
                                          AdServerClient client, WebShowController webShowController, AdRequestParams listener, Bundle extras) {
        if (null != adData) {
            TemplateBannerController local = new TemplateBannerController(adManager, posId, adData, adParams, client, webShowController, listener, extras);
            if (null != local.getView()) {
                return local;
            }
            local.destroy();
        }
        if (null == adResponse) {
            return null;
        }
        return new BannerContainerController(adManager.getContext(), posId, adResponse, adParams, client, webShowController, listener);
    }
}
