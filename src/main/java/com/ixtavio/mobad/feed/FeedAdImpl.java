/*
 * Keeps what a feed ad of one position is created with in final fields set once by the
 * constructor: the manager, position id, feed params, function config, host listener, and a
 * reporter and callback held as plain Objects. Nothing in this class reads them back.
 */
package com.ixtavio.mobad.feed;

import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.ad.nativead.FeedAd;
import com.ixtavio.mobad.ad.nativead.FeedAdListener;
import com.ixtavio.mobad.ad.nativead.FeedAdParams;
import com.ixtavio.mobad.cmn.func.FuncConfig;

/**
 * The in-process feed ad of one position.
 */
public class FeedAdImpl implements FeedAd {

    private final AdManager adManager;
    private final String posId;
    private final FeedAdParams feedAdParams;
    private final FuncConfig funcConfig;
    private final FeedAdListener listener;
    private final Object reporter;
    private final Object callback;

    public FeedAdImpl(AdManager adManager, String posId, FeedAdParams feedAdParams, FuncConfig funcConfig,
                      FeedAdListener listener, Object reporter, Object callback) {
        this.adManager = adManager;
        this.posId = posId;
        this.feedAdParams = feedAdParams;
        this.funcConfig = funcConfig;
        this.listener = listener;
        this.reporter = reporter;
        this.callback = callback;
    }
}
