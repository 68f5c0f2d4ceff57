/*
 * Wraps a code, a message and one DiscoveryCaid body, and passes them through a Parcel in that
 * order.
 */
package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryCaidData implements Parcelable {
    public int code;
    public String message;
    public DiscoveryCaid body;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.message);
        // writeParcelable stores the body's class name before its fields, so readParcelable needs
        // DiscoveryCaid's class loader to find the class; a null body reads back as null.
        dest.writeParcelable(this.body, flags);
    }

    public DiscoveryCaidData() {
    }

    protected DiscoveryCaidData(Parcel in) {
        this.code = in.readInt();
        this.message = in.readString();
        this.body = in.readParcelable(DiscoveryCaid.class.getClassLoader());
    }

    public static final Parcelable.Creator<DiscoveryCaidData> CREATOR = new Parcelable.Creator<DiscoveryCaidData>() {
        @Override
        public DiscoveryCaidData createFromParcel(Parcel source) {
            return new DiscoveryCaidData(source);
        }

        @Override
        public DiscoveryCaidData[] newArray(int size) {
            return new DiscoveryCaidData[size];
        }
    };
}
