/*
 * Describes one ad load request: its ids, ad and template type, cache and download flags, timeout,
 * scene and an AppExtraInfo. It is written with writeToParcel and rebuilt by readFromParcel, which
 * the Parcel constructor calls. Whether the two support flags travel depends on the versionCode
 * inside appExtraInfo, so the writer and the reader must see the same value for the Parcel to line
 * up.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AdRequest implements Parcelable {

    public static final Creator<AdRequest> CREATOR = new Creator<AdRequest>() {
        @Override
        public AdRequest createFromParcel(Parcel in) {
            return new AdRequest(in);
        }

        @Override
        public AdRequest[] newArray(int size) {
            return new AdRequest[size];
        }
    };
    /**
     * 请求id
     *
     */
    private String requestId;
    /**
     * 广告位id
     *
     */
    private String posId;
    /**
     * 广告类型
     *
     */
    private int adType;
    /**
     * 模版类型
     *
     */
    private int templateType;
    /**
     * 是否可以缓存
     *
     */
    private boolean enableCache = true;
    /**
     * 请求超时
     *
     */
    private long timeout;
    /**
     * 自动下载
     *
     */
    private boolean autoDownload;
    /**
     * 场景类型
     *
     */
    private int sceneType;

    /**
     * Field initializers run before readFromParcel, so these values stay when the Parcel has no
     * flags, that is, when appExtraInfo is null or its versionCode is below 570000.
     */
    private boolean supportInstant = true;
    private boolean supportMini = false;

    /**
     * 额外配置数据
     *
     */
    private AppExtraInfo appExtraInfo;

    public int getTemplateType() {
        return templateType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPosId() {
        return posId;
    }

    public long getTimeout() {
        return timeout;
    }

    protected AdRequest() {

    }

    /**
     * The shorter form passes supportInstant true and supportMini false, the same as the field
     * defaults.
     */
    public AdRequest(String requestId, String posId, int adType, int templateType, boolean enableCache, long timeout, boolean autoDownload, int sceneType, AppExtraInfo appExtraInfo) {
        this(requestId, posId, adType, templateType, enableCache, timeout, autoDownload, sceneType, appExtraInfo, true, false);
    }

    public AdRequest(String requestId, String posId, int adType, int templateType, boolean enableCache, long timeout, boolean autoDownload, int sceneType, AppExtraInfo appExtraInfo, boolean supportInstant, boolean supportMini) {
        this.requestId = requestId;
        this.posId = posId;
        this.adType = adType;
        this.templateType = templateType;
        this.enableCache = enableCache;
        this.timeout = timeout;
        this.autoDownload = autoDownload;
        this.sceneType = sceneType;
        this.appExtraInfo = appExtraInfo;
        this.supportInstant = supportInstant;
        this.supportMini = supportMini;
    }

    protected AdRequest(Parcel in) {
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(posId);
        dest.writeInt(adType);
        dest.writeInt(templateType);
        writeBoolean(dest, enableCache);
        dest.writeLong(timeout);
        writeBoolean(dest, autoDownload);
        dest.writeInt(sceneType);
        dest.writeParcelable(appExtraInfo, flags);
        // Newer peers also carry the instant/mini support flags
        if (null != appExtraInfo && appExtraInfo.getVersionCode() >= 570000) {
            // Example: with versionCode 569999 the Parcel ends after appExtraInfo, while with
            // 570000 two more ints follow.
            writeBoolean(dest, supportInstant);
            writeBoolean(dest, supportMini);
        }


    }

    /**
     * Booleans here are written as a whole int, not as the single bytes used elsewhere, so
     * readBoolean must read an int.
     */
    private void writeBoolean(Parcel dest, boolean value) {
        dest.writeInt(value ? 1 : 0);
    }

    private boolean readBoolean(Parcel dest) {
        // Any positive int counts as true; 0 and negative values give false.
        return dest.readInt() > 0 ? true : false;
    }

    /**
     * Public so an existing instance can be refilled. appExtraInfo must be read before the version
     * check, which decides whether two more ints follow.
     */
    public void readFromParcel(Parcel in) {
        requestId = in.readString();
        posId = in.readString();
        adType = in.readInt();
        templateType = in.readInt();
        enableCache = readBoolean(in);
        timeout = in.readLong();
        autoDownload = readBoolean(in);
        sceneType = in.readInt();
        appExtraInfo = in.readParcelable(AppExtraInfo.class.getClassLoader());
        if (null != appExtraInfo && appExtraInfo.getVersionCode() >= 570000) {
            supportInstant = readBoolean(in);
            supportMini = readBoolean(in);
        }
    }

}
