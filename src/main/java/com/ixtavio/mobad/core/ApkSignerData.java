/*
 * Carries one signer record as three strings in a Parcel: a package name, an MD5 string of the
 * signature and a signer subject. It is created only from a Parcel, and ActivatingData reads and
 * writes lists of it through CREATOR.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

public class ApkSignerData implements Parcelable {
    public final String packageName;
    public final String signatureMd5;
    public final String signerSubject;

    protected ApkSignerData(Parcel in) {
        packageName = in.readString();
        signatureMd5 = in.readString();
        signerSubject = in.readString();
    }

    public static final Parcelable.Creator<ApkSignerData> CREATOR = new Parcelable.Creator<ApkSignerData>() {
        @Override
        public ApkSignerData createFromParcel(Parcel in) {
            return new ApkSignerData(in);
        }

        @Override
        public ApkSignerData[] newArray(int size) {
            return new ApkSignerData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the strings in the same order the Parcel constructor reads them.
        dest.writeString(packageName);
        dest.writeString(signatureMd5);
        dest.writeString(signerSubject);

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
