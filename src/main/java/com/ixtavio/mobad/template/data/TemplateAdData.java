/*
 * Collects an ad's texts, its icon path, an ordered list of image paths and the app info, which
 * the setters fill and the template views read back. The text setters return this so they can be
 * chained, but setIcon, addImage and setAppInfo return nothing and must be separate statements.
 * The feed card reads the icon path and the first one or three image paths, in the order they were
 * added.
 */
package com.ixtavio.mobad.template.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The content a template ad view renders: texts, the local image files, and the app's info.
 */
public class TemplateAdData {
    private String title;
    private String desc;
    private boolean showAdFlag;
    private String adLabel;
    private String buttonText;
    private String iconPath;
    private final List<String> imagePaths = new ArrayList<>();
    private TemplateDescriptor appInfo;

    public TemplateAdData setTitle(String title) {
        this.title = title;
        return this;
    }

    public TemplateAdData setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public TemplateAdData setShowAdFlag(boolean showAdFlag) {
        this.showAdFlag = showAdFlag;
        return this;
    }

    public TemplateAdData setAdLabel(String adLabel) {
        this.adLabel = adLabel;
        return this;
    }

    public TemplateAdData setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    /**
     * The md5 argument is not stored; only the path is kept, and likewise in addImage.
     */
    public void setIcon(String path, String md5) {
        this.iconPath = path;
    }

    public void addImage(String path, String md5) {
        imagePaths.add(path);
    }

    public void setAppInfo(TemplateDescriptor appInfo) {
        this.appInfo = appInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isShowAdFlag() {
        return showAdFlag;
    }

    public String getAdLabel() {
        return adLabel;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Returns the list field itself, so a caller that changes it changes this data.
     */
    public List<String> getImagePaths() {
        return imagePaths;
    }

    public TemplateDescriptor getAppInfo() {
        return appInfo;
    }
}
