/*
 * Bundles an ad position id, a session id and an AppExtraInfo so they can cross a Parcel together.
 * It can be built directly or read back from a Parcel.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AdDataContext implements Parcelable {
    private AppExtraInfo extraInfo;
    /**
     * 广告位id
     *
     */
    private String posId;
    /**
     * 会话id
     *
     */
    private String sessionId;

    public AdDataContext(String posId, String sessionId, AppExtraInfo extraInfo) {
        this.posId = posId;
        this.sessionId = sessionId;
        this.extraInfo = extraInfo;
    }

    /**
     * Reads posId, then sessionId, then the nested AppExtraInfo, the same order writeToParcel
     * uses. The nested value reads back null when null was written.
     */
    protected AdDataContext(Parcel in) {
        posId = in.readString();
        sessionId = in.readString();
        extraInfo = in.readParcelable(AppExtraInfo.class.getClassLoader());
    }

    public static final Creator<AdDataContext> CREATOR = new Creator<AdDataContext>() {
        @Override
        public AdDataContext createFromParcel(Parcel in) {
            return new AdDataContext(in);
        }

        @Override
        public AdDataContext[] newArray(int size) {
            return new AdDataContext[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(posId);
        dest.writeString(sessionId);
        dest.writeParcelable(extraInfo, flags);

    }

}
