package com.ixtavio.mobad.ad.nativead;

import java.util.List;

/**
 * The host's listener of template ads: the load, then each item's render, show, click and close.
 */
public interface AdLoadListener {
    void onAdLoaded(List<TemplateAdItem> items);

    void onAdFailed(int code, String msg);

    void onRenderSuccess(TemplateAdItem item);

    void onRenderFail(AdRenderFailure failure, TemplateAdItem item);

    void onAdShow(TemplateAdItem item);

    void onAdClick(TemplateAdItem item);

    void onAdClose(TemplateAdItem item);
}
