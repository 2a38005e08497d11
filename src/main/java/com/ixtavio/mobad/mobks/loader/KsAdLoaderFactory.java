package com.ixtavio.mobad.mobks.loader;

import com.ixtavio.mobad.ad.report.AdReporter;

/**
 * Gives the Ks adapters the loader of their key.
 */
public class KsAdLoaderFactory {

    public static AdLoader create(AdReporter reporter, AdRequestKeys keys) {
        return new AdLoader(keys);
    }
}
