/*
 * A Parcelable that writes no fields and reads none, so an instance takes no bytes in a parcel and
 * one read back holds no content.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 快应用 (instant app) data carried by AdData. Nothing here reads its content.
 */
public class InstantData implements Parcelable {

    protected InstantData(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InstantData> CREATOR = new Creator<InstantData>() {
        @Override
        public InstantData createFromParcel(Parcel in) {
            return new InstantData(in);
        }

        @Override
        public InstantData[] newArray(int size) {
            return new InstantData[size];
        }
    };
}
