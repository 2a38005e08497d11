/*
 * Carries a package name, a URL, a list of signer records and a version number across a Parcel.
 * Instances are built only by reading a Parcel, and writeToParcel emits the four fields in the
 * same order the Parcel constructor reads them.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActivatingData implements Parcelable {
    public final String packageName;
    public final String url;
    public final List<ApkSignerData> signers;
    public final int version;

    protected ActivatingData(Parcel in) {
        packageName = in.readString();
        url = in.readString();
        // The signer list is rebuilt through ApkSignerData.CREATOR to match writeTypedList below,
        // so each element must be an ApkSignerData.
        signers = in.createTypedArrayList(ApkSignerData.CREATOR);
        version = in.readInt();
    }

    public static final Creator<ActivatingData> CREATOR = new Creator<ActivatingData>() {
        @Override
        public ActivatingData createFromParcel(Parcel in) {
            return new ActivatingData(in);
        }

        @Override
        public ActivatingData[] newArray(int size) {
            return new ActivatingData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeTypedList(signers);
        dest.writeInt(version);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
