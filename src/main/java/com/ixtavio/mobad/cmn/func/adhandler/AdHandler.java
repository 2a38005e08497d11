package com.ixtavio.mobad.cmn.func.adhandler;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.core.AdDataContext;
import com.ixtavio.mobad.entry.AdSessionFactory;
import com.ixtavio.mobad.entry.adpresenter.AdHandlerDelegate;
import com.ixtavio.process.bridge.provider.BridgeDispatchException;
import com.ixtavio.process.bridge.provider.BridgeExecuteException;

/**
 * Performs the click action of one ad of a position: the ads app opens the ad's landing page for
 * its session (it decides between web page, deep link and download from its own data).
 */
public class AdHandler {
    private final AdManager adManager;
    private final String posId;
    private final AdHandlerDelegate delegate;

    public AdHandler(AdManager adManager, String posId, AdHandlerDelegate delegate) {
        this.adManager = adManager;
        this.posId = posId;
        this.delegate = delegate;
    }

    public void handleClick() {
        if (null == delegate || null == delegate.adData || null == delegate.webShowController) {
            return;
        }
        try {
            delegate.webShowController.showWeb(adManager.getContext(),
                    new AdDataContext(posId, delegate.adData.getSessionId(), AdSessionFactory.create(delegate.adParams)), delegate.extras);
        } catch (BridgeExecuteException | BridgeDispatchException e) {
            LogUtil.warn("Ads-AdHandler", "open landing page fail", e);
        }
    }
}
