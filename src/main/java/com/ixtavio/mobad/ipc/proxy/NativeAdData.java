/*
 * Wraps one AdData as a native ad item. Text getters read straight through to the AdData, while
 * the icon, image and logo lists are built into FileItem wrappers on first request and cached in
 * fields. View binding, interaction listeners and release are handed to a NativeAdPresenter that
 * the constructor builds from the same arguments. App details are checked once at construction
 * through AppInfo.create and kept only when author, name and version are all present. Validity is
 * measured from the elapsed-realtime clock reading taken when the object is built.
 */
package com.ixtavio.mobad.ipc.proxy;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtavio.cmn.an.log.LogUtil;
import com.ixtavio.mobad.AdManager;
import com.ixtavio.mobad.entry.AdParams;
import com.ixtavio.mobad.ad.nativead.NativeAdItem;
import com.ixtavio.mobad.ad.nativead.AppDetailInfo;
import com.ixtavio.mobad.ad.nativead.AdInteraction;
import com.ixtavio.mobad.ad.nativead.AdMediaCallback;
import com.ixtavio.mobad.ad.nativead.BindParams;
import com.ixtavio.mobad.ad.AdEntry;
import com.ixtavio.mobad.core.AdAppData;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.AdServerClient;
import com.ixtavio.mobad.core.FileData;
import com.ixtavio.mobad.core.web.WebShowController;

import java.util.ArrayList;
import java.util.List;

public class NativeAdData extends AdEntry.Stub implements NativeAdItem {

    private AdData adData;
    private NativeAdPresenter presenter;
    private List<com.ixtavio.mobad.ad.nativead.NativeAdData> iconFiles = null;
    private List<com.ixtavio.mobad.ad.nativead.NativeAdData> imageFiles = null;
    private com.ixtavio.mobad.ad.nativead.NativeAdData logoFile = null;
    private AppDetailInfo appInfo = null;
    /**
     * Read from the elapsed-realtime clock, which is not affected by wall-clock changes, so
     * isAdValid measures real time since this object was built.
     */
    private final long loadTime = SystemClock.elapsedRealtime();

    public NativeAdData(final AdManager adHost, final String posId, final AdData data, final AdParams adParams, final AdServerClient serverClient, final WebShowController webShowController, final Bundle extras) {
        this.adData = data;
        this.presenter = new NativeAdPresenter(adHost, posId, data, adParams, serverClient, webShowController, extras);
        // Can be null, because AppInfo.create returns null when the AdAppData is missing or any of
        // its three text fields is empty.
        this.appInfo = AppInfo.create(data.getAdAppData());
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    @Override
    public List<com.ixtavio.mobad.ad.nativead.NativeAdData> getIconList() {
        // A null field means the list has not been built yet; when the icon url is null nothing is
        // cached, so each later call looks it up again.
        if (null == iconFiles) {
            FileData iconFileData = adData.getIconUrl();
            if (null == iconFileData) {
                return null;
            }
            iconFiles = new ArrayList();
            // The icon is wrapped with a null md5, so callers get only its url.
            FileItem iconFile = new FileItem(iconFileData.fileUrl, null);
            iconFiles.add(iconFile);
            LogUtil.debug("Ads-NData", "getIconFiles =" + iconFileData);
        }
        return iconFiles;
    }

    @Override
    public List<com.ixtavio.mobad.ad.nativead.NativeAdData> getImageList() {
        // Like the icon list, a null or empty source list returns null without caching, so the
        // lookup repeats on later calls.
        if (null == imageFiles) {
            List<FileData> imgs = adData.getImgList();
            if (null == imgs) {
                return null;
            }
            int size = imgs.size();
            if (size <= 0) {
                return null;
            }
            // For video ads (special id 60 or 63) the loop is skipped and an empty list is cached,
            // so those ads report an empty image list rather than null.
            imageFiles = new ArrayList();
            if (!isVideoAd()) {
                for (FileData img : imgs) {
                    // Null entries are dropped, so the result can be shorter than the source list.
                    if (null != img) {
                        imageFiles.add(new FileItem(img));
                    }
                }
            }
            LogUtil.debug("Ads-NData", "getImgFiles =" + imageFiles.size());
        }
        return imageFiles;
    }

    @Override
    public int getAdStyle() {
        return this.getTemplateId();
    }

    @Override
    public int getVideoDuration() {
        // Durations above Integer.MAX_VALUE cannot fit the int return type and are reported as -1;
        // for example 3,000,000,000 gives -1 while 45 gives 45.
        if (this.adData.getDuration() > Integer.MAX_VALUE) {
            return -1;
        } else {
            return (int) this.adData.getDuration();
        }
    }

    @Override
    public com.ixtavio.mobad.ad.nativead.NativeAdData getMaterialInfo() {
        // Once built, the same logo wrapper is returned on every call; when the logo url is null
        // nothing is cached and the lookup repeats.
        if (null != logoFile) {
            return logoFile;
        }
        FileData logoFileData = adData.getLogoUrl();
        if (null == logoFileData) {
            return null;
        }
        logoFile = new FileItem(logoFileData);
        return logoFile;
    }

    /**
     * The long cast keeps the multiplication from overflowing int. An interval of 30 gives 30 × 60
     * × 1000 = 1,800,000 ms, so the ad stays valid until that many milliseconds after loadTime,
     * that moment included.
     */
    @Override
    public boolean isAdValid() {
        // the show interval is given in minutes
        return (SystemClock.elapsedRealtime() - this.loadTime <= (long) this.adData.getShowInterval() * 60L * 1000L);
    }

    @Override
    public String getSourceName() {
        return "";
    }

    @Override
    public String getButtonText() {
        return adData.getClickBnText();
    }

    @Override
    public void setAdInteraction(final AdInteraction adListener) {
        // Each binding and listener call below is dropped without error when there is no
        // presenter.
        if (null == presenter) {
            return;
        }
        presenter.setInteractListener(adListener);
    }

    @Override
    public void bindAdToView(Context context, FrameLayout container, BindParams viewBinder, List<View> clickViews, List<View> creativeViews) {
        if (null == presenter) {
            return;
        }
        presenter.bindToView(context, container, viewBinder, clickViews, creativeViews);
    }

    @Override
    public void bindMediaView(Context context, FrameLayout container, AdMediaCallback nativeView) {
        if (null == presenter) {
            return;
        }
        presenter.bindMediaView(context, container, nativeView);
    }

    @Override
    public boolean isValid(String url) {
        return false;
    }

    @Override
    public void destroy() {
        if (null != presenter) {
            presenter.release();
        }
    }

    /**
     * Passes one list of views for clicks and one for exposure to the presenter;
     * bindComplianceViews adds a third list with a close callback.
     */
    @Override
    public void bindComplianceView(final Context context, final List<View> viewList, final ViewCallback clickListener, final List<View> viewList2, final ViewCallback exposureListener) {
        if (null == presenter) {
            return;
        }
        presenter.bindViews(context, viewList, clickListener, viewList2, exposureListener);
    }

    @Override
    public void bindComplianceViews(final Context context, final List<View> viewList, final ViewCallback clickListener, final List<View> viewList2, final ViewCallback exposureListener, final List<View> viewList3, final ViewCallback closeListener) {
        if (null == presenter) {
            return;
        }
        presenter.bindViews(context, viewList, clickListener, viewList2, exposureListener, viewList3, closeListener);
    }

    @Override
    public AppDetailInfo getAppDetailInfo() {
        return appInfo;
    }

    @Override
    public String getExtraInfo() {
        return "";
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    private boolean isVideoAd() {
        // Special ids 60 and 63 are the ones for which getImageList withholds images.
        return (this.adData.getSpecialId() == 60) || (this.adData.getSpecialId() == 63);
    }

    // Maps the ad's special id to the creative type reported to callers.
    private int getTemplateId() {
        // Ids not listed fall to 0; for example, special id 4 gives 2, and 63 gives 16.
        switch (this.adData.getSpecialId()) {
            case 1:
            case 2:
                return 6;
            case 3:
            case 4:
            case 5:
            case 34:
                return 2;
            case 20:
            case 21:
                return 7;
            case 30:
            case 31:
                return 8;
            case 50:
                return 15;
            case 51:
                return 5;
            case 60:
                return 13;
            case 61:
                return 11;
            case 63:
                return 16;
            case 71:
                return 3;
            case 80:
            case 81:
                return 14;
            default:
                return 0;
        }
    }

    /**
     * Holds the url and optional md5 of one file; the FileData constructor always leaves md5 null.
     */
    static class FileItem implements com.ixtavio.mobad.ad.nativead.NativeAdData {
        private String url;
        private String md5;

        public FileItem(FileData fileData) {
            this(fileData.fileUrl, null);
        }

        public FileItem(String url, String md5) {
            this.url = url;
            this.md5 = md5;
        }

        @Override
        public String getUrl() {
            return this.url;
        }

        @Override
        public String getMd5() {
            return this.md5;
        }

    }

    static class AppInfo implements AppDetailInfo {

        private AdAppData appData;

        /**
         * Returns null both for missing app data and for incomplete details, so any instance it
         * returns has author, name and version all filled.
         */
        static AppInfo create(AdAppData appData) {
            if (null == appData) {
                return null;
            }
            AppInfo appInfo = new AppInfo(appData);
            if (isInvalid(appInfo)) {
                return null;
            }
            return appInfo;
        }

        private AppInfo(AdAppData appData) {
            this.appData = appData;
        }

        @Override
        public String getAppName() {
            return null != this.appData ? this.appData.appName : null;
        }

        @Override
        public String getVersionName() {
            return null != this.appData ? this.appData.appVersion : null;
        }

        @Override
        public String getAuthorName() {
            return null != this.appData ? this.appData.developer : null;
        }

        /**
         * A null or empty author, name or version each marks the info invalid on its own.
         */
        static boolean isInvalid(AppInfo info) {
            if (null == info)
                return true;
            if (TextUtils.isEmpty(info.getAuthorName()))
                return true;
            if (TextUtils.isEmpty(info.getAppName()))
                return true;
            if (TextUtils.isEmpty(info.getVersionName()))
                return true;
            return false;
        }
    }


}
