/*
 * Keeps what a template ad of one position is created with in final fields set once by the
 * constructor: the manager, position id, function config, native config, and a reporter and
 * callback held as plain Objects. Nothing in this class reads them back.
 */
package com.ixtavio.mobad.feed;

import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.nativead.NativeAdConfig;
import com.ixtavio.mobad.ad.nativead.TemplateAd;
import com.ixtavio.mobad.cmn.func.FuncConfig;

/**
 * The in-process template ad of one position.
 */
public class TemplateAdImpl implements TemplateAd {

    private final AdManager adManager;
    private final String posId;
    private final FuncConfig funcConfig;
    private final NativeAdConfig nativeAdConfig;
    private final Object reporter;
    private final Object callback;

    public TemplateAdImpl(AdManager adManager, String posId, FuncConfig funcConfig, NativeAdConfig nativeAdConfig,
                          Object reporter, Object callback) {
        this.adManager = adManager;
        this.posId = posId;
        this.funcConfig = funcConfig;
        this.nativeAdConfig = nativeAdConfig;
        this.reporter = reporter;
        this.callback = callback;
    }
}
