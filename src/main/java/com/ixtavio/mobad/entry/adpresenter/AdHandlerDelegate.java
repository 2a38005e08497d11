package com.ixtavio.mobad.entry.adpresenter;

import android.os.Bundle;

import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdParams;

/**
 * What an AdHandler acts on: the ad, the controller of its landing page, the host's params and the
 * extras sent with the page.
 */
public class AdHandlerDelegate {
    public final AdData adData;
    public final WebShowController webShowController;
    public final AdParams adParams;
    public final Bundle extras;

    public AdHandlerDelegate(AdData adData, WebShowController webShowController, AdParams adParams, Bundle extras) {
        this.adData = adData;
        this.webShowController = webShowController;
        this.adParams = adParams;
        this.extras = extras;
    }
}
