/*
 * Pairs a version code with an extra-data string. AdRequest reads the version code to decide
 * whether its two support flags are present in the Parcel.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AppExtraInfo implements Parcelable {
    private String extraData;
    private int versionCode;

    public int getVersionCode() {
        return versionCode;
    }



    public static final Creator<AppExtraInfo> CREATOR = new Creator<AppExtraInfo>() {
        @Override
        public AppExtraInfo createFromParcel(Parcel in) {
            return new AppExtraInfo(in);
        }

        @Override
        public AppExtraInfo[] newArray(int size) {
            return new AppExtraInfo[size];
        }
    };


    protected AppExtraInfo() {

    }

    protected AppExtraInfo(Parcel in) {
        readFromParcel(in);
    }

    public AppExtraInfo(int versionCode, String extraData) {
        this.extraData = extraData;
        this.versionCode = versionCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // versionCode is written before extraData, and readFromParcel reads them in that same
        // order.
        dest.writeInt(versionCode);
        dest.writeString(extraData);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Public so an existing instance can be refilled from a Parcel, just as the Parcel constructor
     * does.
     */
    public void readFromParcel(Parcel in) {
        versionCode = in.readInt();
        extraData = in.readString();
    }
}
