/*
 * A Parcelable with empty write and read paths: nothing goes into the parcel and an instance read
 * from one holds no content.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OAPS (store deep link) data carried by AdData. Nothing here reads its content.
 */
public class OapsData implements Parcelable {

    protected OapsData(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OapsData> CREATOR = new Creator<OapsData>() {
        @Override
        public OapsData createFromParcel(Parcel in) {
            // Nothing is consumed, so the parcel's position does not move.
            return new OapsData(in);
        }

        @Override
        public OapsData[] newArray(int size) {
            return new OapsData[size];
        }
    };
}
