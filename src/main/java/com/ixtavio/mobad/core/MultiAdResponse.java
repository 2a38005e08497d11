/*
 * Parcels a list of AdResponse items the same way MultiAdData parcels AdData. It implements only
 * IMultiResponse, which already extends Parcelable.
 */
package com.ixtavio.mobad.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 多广告数据
 */
public class MultiAdResponse implements IMultiResponse<AdResponse>{

    private List<AdResponse> responses;

    protected MultiAdResponse(Parcel in) {
        // The parcel holds the element count first, then each AdResponse in list order.
        responses = in.createTypedArrayList(AdResponse.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(responses);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public List<AdResponse> getItems() {
        return responses;
    }

    public static final Creator<MultiAdResponse> CREATOR = new Creator<MultiAdResponse>() {
        @Override
        public MultiAdResponse createFromParcel(Parcel source) {
            return new MultiAdResponse(source);
        }

        @Override
        public MultiAdResponse[] newArray(int size) {
            return new MultiAdResponse[size];
        }
    };
}
