/*
 * Holds response metadata: request and session ids, expire time, status code, cache type and retry
 * count. These values are read from and written to a Parcel. AdData extends it and writes these
 * six values before its own fields.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AdResponse implements Parcelable {
    /**
     * 请求id
     *
     */
    private String requestId;

    /**
     * 会话id
     *
     */
    private String sessionId;

    /**
     * 过期时间
     *
     */
    private long expireTime;

    /**
     * 状态码
     *
     */
    private int statusCode;

    /**
     * 缓存类型
     *
     */
    private int cacheType;

    /**
     * 重试次数
     *
     */
    private int retryCount;

    public String getRequestId() {
        return requestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getCacheType() {
        return cacheType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getRetryCount() {
        return retryCount;
    }


    /**
     * Parcel-based construction is the only form, so subclasses must call this first to make their
     * own reads start after these six values.
     */
    protected AdResponse(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<AdResponse> CREATOR = new Creator<AdResponse>() {
        @Override
        public AdResponse createFromParcel(Parcel in) {
            return new AdResponse(in);
        }

        @Override
        public AdResponse[] newArray(int size) {
            return new AdResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(sessionId);
        dest.writeLong(expireTime);
        dest.writeInt(statusCode);
        dest.writeInt(cacheType);
        dest.writeInt(retryCount);

    }

    /**
     * Private, so subclasses cannot change the reading order. It mirrors writeToParcel: two
     * strings, a long, then three ints.
     */
    private void readFromParcel(Parcel in) {
        requestId = in.readString();
        sessionId = in.readString();
        expireTime = in.readLong();
        statusCode = in.readInt();
        cacheType = in.readInt();
        retryCount = in.readInt();
    }

}
