/*
 * A parcelable with no fields: it writes nothing to the parcel and reads nothing back, so it
 * marshals as an empty body.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点击结果 carried by AdClickData. Nothing here reads its content.
 */
public class AdClickResult implements Parcelable {

    /**
     * Reads nothing, matching the empty writeToParcel. Any added field must be written and read at
     * the same position.
     */
    protected AdClickResult(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdClickResult> CREATOR = new Creator<AdClickResult>() {
        @Override
        public AdClickResult createFromParcel(Parcel in) {
            return new AdClickResult(in);
        }

        @Override
        public AdClickResult[] newArray(int size) {
            return new AdClickResult[size];
        }
    };
}
