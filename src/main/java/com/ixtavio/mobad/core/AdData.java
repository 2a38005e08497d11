/*
 * Describes one ad for display and action: its text, images, logo, icon and video files, app data,
 * URLs, action and layout codes, and nested deep-link, instant, mini and activation data. It
 * extends AdResponse, so the base class's request and session fields come first in the Parcel,
 * followed by this class's fields. Fields are filled only by the Parcel constructor and read
 * through getters; there are no setters. writeToParcel and the Parcel constructor must list fields
 * in the same order, which at the end differs from the declaration order, with playSilence before
 * clickInterval.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AdData extends AdResponse implements Parcelable {

    private String matId;
    private String adSource;
    private String desc;
    private String title;
    /**
     * The Parcel constructor replaces these lists with what was written. createTypedArrayList and
     * createStringArrayList return null when a null list was written, so callers should not assume
     * a non-null list.
     */
    private List<FileData> imgList = new ArrayList<>();
    private List<String> labelList = new ArrayList<>();
    /**
     * Package-private, unlike the other fields, so code in this package can read or change it
     * directly.
     */
    boolean showLogo = false;
    private FileData logoUrl;
    private String logoText = "广告";
    private String clickBnText;
    private FileData iconUrl;
    private FileData videoUrl;
    private int closeBnStyle;
    private AdAppData adAppData;
    private long duration;
    private boolean showFeedback = false;
    private int actionType;
    private int templateId;
    private int specialId;
    private int videoPlayerType;
    private int extraActionType;
    private int videoActionType;
    private String extraUrl;
    private String targetUrl;
    private String downloadUrl;
    private int surfingType;
    private int installedAction;
    private int downloadStyle;
    private OapsData oapsData;
    private InstantData instantData;
    private MiniData miniData;
    private String landingPageUrl;
    private ActivatingData activationData;
    private int carouselTime;
    private boolean autoPlay;
    private int showInterval;
    private int clickInterval;
    private boolean playSilence;


    /**
     * super(in) must run first, because AdResponse wrote its six fields ahead of this class's
     * fields. Reading starts where the base class stopped.
     */
    protected AdData(Parcel in) {
        super(in);
        matId = in.readString();
        adSource = in.readString();
        desc = in.readString();
        title = in.readString();
        // The image list pairs with writeTypedList through FileData.CREATOR, and the label list
        // pairs with writeStringList.
        imgList = in.createTypedArrayList(FileData.CREATOR);
        labelList = in.createStringArrayList();
        showLogo = in.readByte() != 0;
        // Nested FileData, AdAppData, OapsData, InstantData, MiniData and ActivatingData values
        // are read with their own class loaders. Each comes back null if null was written.
        logoUrl = in.readParcelable(FileData.class.getClassLoader());
        logoText = in.readString();
        clickBnText = in.readString();
        iconUrl = in.readParcelable(FileData.class.getClassLoader());
        videoUrl = in.readParcelable(FileData.class.getClassLoader());
        closeBnStyle = in.readInt();
        adAppData = in.readParcelable(AdAppData.class.getClassLoader());
        duration = in.readLong();
        // showLogo, showFeedback, autoPlay and playSilence each take one byte, where a nonzero
        // byte means true.
        showFeedback = in.readByte()!=0;
        actionType = in.readInt();
        templateId = in.readInt();
        specialId = in.readInt();
        videoPlayerType = in.readInt();
        extraActionType = in.readInt();
        videoActionType = in.readInt();
        extraUrl = in.readString();
        targetUrl = in.readString();
        downloadUrl = in.readString();
        surfingType = in.readInt();
        installedAction = in.readInt();
        downloadStyle = in.readInt();
        oapsData = in.readParcelable(OapsData.class.getClassLoader());
        instantData = in.readParcelable(InstantData.class.getClassLoader());
        miniData = in.readParcelable(MiniData.class.getClassLoader());
        landingPageUrl = in.readString();
        activationData = in.readParcelable(ActivatingData.class.getClassLoader());
        carouselTime = in.readInt();
        autoPlay = in.readByte() != 0;
        showInterval = in.readInt();
        // playSilence is read before clickInterval to mirror writeToParcel. Swapping the order on
        // one side alone would read the byte as part of the int and misalign both values.
        playSilence = in.readByte() != 0;
        clickInterval = in.readInt();
    }

    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first so that AdData(Parcel) can hand the same Parcel to
        // AdResponse before reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(matId);
        dest.writeString(adSource);
        dest.writeString(desc);
        dest.writeString(title);
        dest.writeTypedList(imgList);
        dest.writeStringList(labelList);
        dest.writeByte((byte) (showLogo ? 1 : 0));
        dest.writeParcelable(logoUrl, flags);
        dest.writeString(logoText);
        dest.writeString(clickBnText);
        dest.writeParcelable(iconUrl, flags);
        dest.writeParcelable(videoUrl, flags);
        dest.writeInt(closeBnStyle);
        dest.writeParcelable(adAppData, flags);
        dest.writeLong(duration);
        dest.writeByte((byte) (showFeedback ? 1 : 0));
        dest.writeInt(actionType);
        dest.writeInt(templateId);
        dest.writeInt(specialId);
        dest.writeInt(videoPlayerType);
        dest.writeInt(extraActionType);
        dest.writeInt(videoActionType);
        dest.writeString(extraUrl);
        dest.writeString(targetUrl);
        dest.writeString(downloadUrl);
        dest.writeInt(surfingType);
        dest.writeInt(installedAction);
        dest.writeInt(downloadStyle);
        dest.writeParcelable(oapsData, flags);
        dest.writeParcelable(instantData, flags);
        dest.writeParcelable(miniData, flags);
        dest.writeString(landingPageUrl);
        dest.writeParcelable(activationData, flags);
        dest.writeInt(carouselTime);
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeInt(showInterval);
        dest.writeByte((byte) (playSilence ? 1 : 0));
        // Must stay the last value, after the playSilence byte, matching the last read in the
        // constructor.
        dest.writeInt(clickInterval);

    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getExtraActionType() {
        return extraActionType;
    }

    public int getVideoActionType() {
        return videoActionType;
    }

    public ActivatingData getActivationData() {
        return activationData;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public MiniData getMiniData() {
        return miniData;
    }

    public InstantData getInstantData() {
        return instantData;
    }

    public OapsData getOapsData() {
        return oapsData;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getDownloadStyle() {
        return downloadStyle;
    }

    public int getInstalledAction() {
        return installedAction;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public int getSurfingType() {
        return surfingType;
    }


    public String getMatId() {
        return matId;
    }

    public String getAdSource() {
        return adSource;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller are visible through this
     * object.
     */
    public List<FileData> getImgList() {
        return imgList;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public FileData getLogoUrl() {
        return logoUrl;
    }

    public String getLogoText() {
        return logoText;
    }

    public String getClickBnText() {
        return clickBnText;
    }

    public FileData getIconUrl() {
        return iconUrl;
    }

    public FileData getVideoUrl() {
        return videoUrl;
    }

    public int getCloseBnStyle() {
        return closeBnStyle;
    }

    public AdAppData getAdAppData() {
        return adAppData;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    /**
     * actionType, templateId, specialId and the other int codes are returned exactly as read from
     * the Parcel. Nothing in this class checks their range.
     */
    public int getActionType() {
        return actionType;
    }

    public int getTemplateId() {
        return templateId;
    }

    public int getSpecialId() {
        return specialId;
    }

    public int getVideoPlayerType() {
        return videoPlayerType;
    }

    public int getCarouselTime() {
        return carouselTime;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isPlaySilence() {
        return playSilence;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public int getClickInterval() {
        return clickInterval;
    }

    /**
     * Builds a one-line debug string of every field of this class, with nested objects printed
     * through their own toString. Fields of the AdResponse base class are not included. The labels
     * carry an m prefix that the field names lack, and logoText appears as mLogoTxt.
     */
    @Override
    public String toString() {
        return "AdData{" +
               "mMatId='" + matId + '\'' +
               ", mAdSource='" + adSource + '\'' +
               ", mDesc='" + desc + '\'' +
               ", mTitle='" + title + '\'' +
               ", mImgList=" + imgList +
               ", mLabelList=" + labelList +
               ", mShowLogo=" + showLogo +
               ", mLogoUrl=" + logoUrl +
               ", mLogoTxt='" + logoText + '\'' +
               ", mClickBnText='" + clickBnText + '\'' +
               ", mIconUrl=" + iconUrl +
               ", mVideoUrl=" + videoUrl +
               ", mCloseBnStyle=" + closeBnStyle +
               ", mAdAppData=" + adAppData +
               ", mDuration=" + duration +
               ", mShowFeedback=" + showFeedback +
               ", mActionType=" + actionType +
               ", mTemplateId=" + templateId +
               ", mSpecialId=" + specialId +
               ", mVideoPlayerType=" + videoPlayerType +
               ", mExtraActionType=" + extraActionType +
               ", mVideoActionType=" + videoActionType +
               ", mExtraUrl='" + extraUrl + '\'' +
               ", mTargetUrl='" + targetUrl + '\'' +
               ", mDownloadUrl='" + downloadUrl + '\'' +
               ", mSurfingType=" + surfingType +
               ", mInstalledAction=" + installedAction +
               ", mDownloadStyle=" + downloadStyle +
               ", mOapsData=" + oapsData +
               ", mInstantData=" + instantData +
               ", mMiniData=" + miniData  +
                ", mLandingPageUrl='" + landingPageUrl + '\'' +
                ", mActivationData=" + activationData +
                ", mCarouselTime=" + carouselTime +
                ", mAutoPlay=" + autoPlay +
                ", mShowInterval=" + showInterval +
                ", mClickInterval=" + clickInterval +
                ", mPlaySilence=" + playSilence +
               '}';
    }
}
