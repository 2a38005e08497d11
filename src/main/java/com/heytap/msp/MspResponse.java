/*
 * Carries a result code, message and extras Bundle across processes as a Parcelable; writeToParcel
 * writes the fields and the Parcel constructor reads them back, with CREATOR as the entry point
 * that rebuilds instances.
 */
package com.heytap.msp;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 请求结果
 */
public class MspResponse implements Parcelable {

  private int code;
  private String message;
  private Bundle extras;

  /**
   * Leaves code at 0 and message and extras null.
   */
  public MspResponse() {
  }

  /**
   * Reads must match the write order in writeToParcel (int, string, bundle); changing one side
   * alone misreads every field after the change.
   */
  protected MspResponse(Parcel in) {
    code = in.readInt();
    message = in.readString();
    extras = in.readBundle();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(code);
    dest.writeString(message);
    dest.writeBundle(extras);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<MspResponse> CREATOR = new Creator<MspResponse>() {
    @Override
    public MspResponse createFromParcel(Parcel source) {
      return readFromParcel(source);
    }

    @Override
    public MspResponse[] newArray(int size) {
      return newTypedArray(size);
    }

    public MspResponse readFromParcel(Parcel in) {
      return new MspResponse(in);
    }

    public MspResponse[] newTypedArray(int size) {
      return new MspResponse[size];
    }
  };

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Bundle getExtras() {
    return extras;
  }

  @Override
  public String toString() {
    // Extras are left out of this text.
    return "MspResponse{"
        + "code='" + code + '\''
        + ", message='" + message + '\''
        + '}';
  }
}
