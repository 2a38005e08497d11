/*
 * Parcelable list of AdData items, exposed through IMultiResponse; the list is written and read as
 * one typed list.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 多广告数据
 */
public class MultiAdData implements Parcelable, IMultiResponse<AdData>{

    private List<AdData> ads;

    @Override
    public List<AdData> getItems() {
        // Returns the internal list itself, so callers share it with this object.
        return ads;
    }

    protected MultiAdData(Parcel in) {
        // Reads the count written by writeTypedList, then each AdData; a null list written as -1
        // reads back as null.
        this.ads = in.createTypedArrayList(AdData.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ads);
    }

    public static final Creator<MultiAdData> CREATOR = new Creator<MultiAdData>() {
        @Override
        public MultiAdData createFromParcel(Parcel source) {
            return new MultiAdData(source);
        }

        @Override
        public MultiAdData[] newArray(int size) {
            return new MultiAdData[size];
        }
    };
}
