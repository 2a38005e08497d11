/*
 * A parcelable with no fields: nothing is written when marshalling and nothing is read when
 * rebuilding.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 曝光数据 sent with AdServer id 16. Nothing here reads its content.
 */
public class AdExposeData implements Parcelable {

    /**
     * Consumes no bytes, matching writeToParcel. A future field must be added to both methods in
     * the same order.
     */
    protected AdExposeData(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdExposeData> CREATOR = new Creator<AdExposeData>() {
        @Override
        public AdExposeData createFromParcel(Parcel in) {
            return new AdExposeData(in);
        }

        @Override
        public AdExposeData[] newArray(int size) {
            return new AdExposeData[size];
        }
    };
}
