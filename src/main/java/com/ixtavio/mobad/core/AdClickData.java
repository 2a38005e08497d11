/*
 * Holds one click record, built either with the Builder or by reading a Parcel, and written back
 * with writeToParcel. Both paths fill the same ten final fields. The Parcel constructor and
 * writeToParcel must keep one field order, because reordering only one side shifts every later
 * value. The two AdClickResult values travel as nested Parcelables and may be null.
 */
package com.ixtavio.mobad.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AdClickData implements Parcelable {
    /**
     * 点击类型
     *
     */
    public final int clickType;
    /**
     * pointerIds
     *
     */
    public final int[] pointerIds;
    /**
     * extras
     *
     */
    public final Bundle extras;
    /**
     * 点击与或否
     *
     */
    public final boolean clickable;
    /**
     * 时间戳
     *
     */
    public final long timestamp;
    /**
     * 已经上报?
     *
     */
    public final boolean reported;
    /**
     * 点击次数
     *
     */
    public final int clickCount;
    /**
     * 消失否
     *
     */
    public final boolean dismissed;
    /**
     * 结果
     *
     */
    public final AdClickResult result;
    /**
     * 原结果
     *
     */
    public final AdClickResult originalResult;

    /**
     * Reads in the exact order writeToParcel writes: int, int array, Bundle, byte, long, byte,
     * int, byte, then the two results.
     */
    protected AdClickData(Parcel in) {
        clickType = in.readInt();
        pointerIds = in.createIntArray();
        extras = in.readBundle();
        // Booleans are stored as one byte, and any nonzero byte reads back as true, so a written 1
        // gives true and a written 0 gives false.
        clickable = in.readByte() != 0;
        timestamp = in.readLong();
        reported = in.readByte() != 0;
        clickCount = in.readInt();
        dismissed = in.readByte() != 0;
        // The class loader of AdClickResult is passed so the nested result can be unmarshalled; a
        // null written by writeParcelable reads back as null.
        result = in.readParcelable(AdClickResult.class.getClassLoader());
        originalResult = in.readParcelable(AdClickResult.class.getClassLoader());
    }

    public static final Creator<AdClickData> CREATOR = new Creator<AdClickData>() {
        @Override
        public AdClickData createFromParcel(Parcel in) {
            return new AdClickData(in);
        }

        @Override
        public AdClickData[] newArray(int size) {
            return new AdClickData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clickType);
        dest.writeIntArray(pointerIds);
        dest.writeBundle(extras);
        dest.writeByte((byte) (clickable ? 1 : 0));
        dest.writeLong(timestamp);
        dest.writeByte((byte) (reported ? 1 : 0));
        dest.writeInt(clickCount);
        dest.writeByte((byte) (dismissed ? 1 : 0));
        dest.writeParcelable(result, flags);
        dest.writeParcelable(originalResult, flags);

    }

    /**
     * Takes each value from the builder as it stands, so any field that was never set keeps its
     * Builder default.
     */
    public AdClickData(Builder builder) {
        clickType = builder.clickType;
        extras = builder.extras;
        pointerIds = builder.pointerIds;
        clickable = builder.clickable;
        timestamp = builder.timestamp;
        reported = builder.reported;
        clickCount = builder.clickCount;
        dismissed = builder.dismissed;
        result = builder.result;
        originalResult = builder.originalResult;
    }

    /**
     * Every setter returns this so calls can be chained before build(), and each build() makes a
     * new AdClickData from the current values. Example: new
     * Builder().setClickType(2).setClickCount(1).build() yields clickType 2, clickCount 1, null
     * pointerIds and extras, all flags false, timestamp 0 and null results.
     */
    public static class Builder {
        /**
         * Has no explicit default, so it starts at 0 like the other unset ints.
         */
        private int clickType;
        private int[] pointerIds = null;
        private Bundle extras = null;
        private boolean clickable = false;
        private long timestamp = 0;
        private boolean reported = false;
        private int clickCount = 0;
        private boolean dismissed = false;
        private AdClickResult result;
        private AdClickResult originalResult;

        public Builder() {
        }

        public AdClickData build() {
            return new AdClickData(this);
        }

        /**
         * 设置点击类型
         *
         * @param clickType 点击类型
         */
        public Builder setClickType(int clickType) {
            this.clickType = clickType;
            return this;
        }

        /**
         * 设置pointerIds
         *
         * @param pointerIds pointerIds
         */
        public Builder setPointerIds(int[] pointerIds) {
            this.pointerIds = pointerIds;
            return this;
        }

        /**
         * 设置extras
         * @param extras extras
         */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * 点击与否
         *
         * @param clickable 点击与否
         */
        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /**
         * 设置时间戳
         *
         * @param timestamp 时间戳
         */
        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * 设置上报否
         *
         * @param reported 上报否
         */
        public Builder setReported(boolean reported) {
            this.reported = reported;
            return this;
        }

        /**
         * 设置点击次数
         *
         * @param clickCount 点击次数
         */
        public Builder setClickCount(int clickCount) {
            this.clickCount = clickCount;
            return this;
        }

        /**
         * 设置消失与否
         *
         * @param dismissed 消失与否
         */
        public Builder setDismissed(boolean dismissed) {
            this.dismissed = dismissed;
            return this;
        }

        /**
         * 设置结果
         *
         * @param result 结果
         */
        public Builder setResult(AdClickResult result) {
            this.result = result;
            return this;
        }

        /**
         * 设置原结果
         *
         * @param originalResult 原结果
         */
        public Builder setOriginalResult(AdClickResult originalResult) {
            this.originalResult = originalResult;
            return this;
        }
    }

}
