package com.ixtavio.mobad.entry.adpresenter;

import android.content.Context;

import com.ixtavio.mobad.core.AdAppData;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.FileData;
import com.ixtavio.mobad.template.data.TemplateAdData;
import com.ixtavio.mobad.template.data.TemplateDescriptor;

/**
 * Turns an ad of the ads app into the content its template view renders. The files go by their
 * url (the ads app gives no md5).
 */
public class TemplateDataBuilder {

    /**
     * withVideo: the video file comes first among the images; showAdFlag: the template shows its
     * ad mark and feedback control; maxIcons, maxImages: how many of each it takes.
     */
    public static TemplateAdData build(Context context, AdData adData, boolean withVideo, boolean showAdFlag, int maxIcons, int maxImages) {
        TemplateAdData data = new TemplateAdData()
                .setTitle(adData.getTitle())
                .setDesc(adData.getDesc())
                .setShowAdFlag(showAdFlag)
                .setAdLabel(adData.getLogoText())
                .setButtonText(adData.getClickBnText());
        if (maxIcons > 0 && null != adData.getIconUrl()) {
            data.setIcon(adData.getIconUrl().fileUrl, null);
        }
        int images = 0;
        if (withVideo && null != adData.getVideoUrl() && images < maxImages) {
            data.addImage(adData.getVideoUrl().fileUrl, null);
            images++;
        }
        if (null != adData.getImgList()) {
            for (FileData image : adData.getImgList()) {
                if (null != image && images < maxImages) {
                    data.addImage(image.fileUrl, null);
                    images++;
                }
            }
        }
        AdAppData app = adData.getAdAppData();
        if (null != app) {
            data.setAppInfo(new TemplateDescriptor(app.appVersion, app.developer));
        }
        return data;
    }
}
