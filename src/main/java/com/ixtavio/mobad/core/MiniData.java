/*
 * Parcelable holding three strings: title, content and link. They round-trip through writeToParcel
 * and the Parcel constructor in that fixed order.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 迷你包广告数据
 */
public class MiniData implements Parcelable {

    public final String title;

    public final String content;

    public final String link;

    /**
     * Protected, so outside this package only subclasses and CREATOR can construct instances.
     */
    protected MiniData(Parcel in) {
        title = in.readString();
        content = in.readString();
        link = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(link);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MiniData> CREATOR = new Creator<MiniData>() {
        @Override
        public MiniData createFromParcel(Parcel source) {
            return new MiniData(source);
        }

        @Override
        public MiniData[] newArray(int size) {
            return new MiniData[size];
        }
    };
}
