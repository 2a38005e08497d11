/*
 * Builds one NativeAdData per non-null ad in a multi load, all sharing the same host, position,
 * params, server client, web controller and extras. Null entries are skipped, so the list can be
 * shorter than the load's items, and an empty load yields an empty list.
 */
package com.ixtavio.mobad.ipc.proxy;

import android.os.Bundle;

import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.MultiAdData;
import com.ixtavio.mobad.core.web.WebShowController;
import com.ixtavio.mobad.entry.AdParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a multi load of native ads into the host's items: one NativeAdData per ad.
 */
public class NativeAdFactory {

    public static List<NativeAdItem> createAds(AdManager adHost, String posId, MultiAdData data, AdParams adParams, AdServerClient serverClient,
                                               WebShowController webShowController, Bundle extras) {
        List<NativeAdItem> items = new ArrayList<>();
        for (AdData adData : data.getItems()) {
            if (null != adData) {
                items.add(new NativeAdData(adHost, posId, adData, adParams, serverClient, webShowController, extras));
            }
        }
        return items;
    }
}
