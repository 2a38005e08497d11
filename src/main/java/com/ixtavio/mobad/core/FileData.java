/*
 * Parcelable pair of a file name and a URL, written and read as two strings in that order.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件数据
 */
public class FileData implements Parcelable {

    public final String fileName;
    public final String fileUrl;

    /**
     * The reads must follow writeToParcel's order; either string may come back null.
     */
    protected FileData(Parcel in) {
        fileName = in.readString();
        fileUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileData> CREATOR = new Creator<FileData>() {
        @Override
        public FileData createFromParcel(Parcel source) {
            return new FileData(source);
        }

        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };
}
