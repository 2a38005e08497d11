/*
 * A parcelable holder for an ad app's name, version and developer, written and read as three
 * strings in the same order.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告应用信息, carried by AdData. Parcel order: appName, appVersion, developer.
 */
public class AdAppData implements Parcelable {

    public String appName;
    public String appVersion;
    public String developer;

    /**
     * Must read fields in the order writeToParcel writes them. A new field has to go at the same
     * position in both methods, or later fields shift.
     */
    protected AdAppData(Parcel in) {
        appName = in.readString();
        appVersion = in.readString();
        developer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(appVersion);
        dest.writeString(developer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances on the receiving side.
     */
    public static final Creator<AdAppData> CREATOR = new Creator<AdAppData>() {
        @Override
        public AdAppData createFromParcel(Parcel in) {
            return new AdAppData(in);
        }

        @Override
        public AdAppData[] newArray(int size) {
            return new AdAppData[size];
        }
    };
}
