/*
 * Holds one option's code, content and checked flag and moves them through an Android Parcel;
 * writeToParcel and the Parcel constructor must keep the same order.
 */
package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryProblemOption implements Parcelable {
    public String code;
    public String content;
    public boolean isChecked = false;

    public DiscoveryProblemOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.content);
        // The flag is stored as one byte, 1 for true and 0 for false; on reading, any nonzero byte
        // counts as true.
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    protected DiscoveryProblemOption(Parcel in) {
        this.code = in.readString();
        this.content = in.readString();
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DiscoveryProblemOption> CREATOR = new Parcelable.Creator<DiscoveryProblemOption>() {
        @Override
        public DiscoveryProblemOption createFromParcel(Parcel source) {
            return new DiscoveryProblemOption(source);
        }

        @Override
        public DiscoveryProblemOption[] newArray(int size) {
            return new DiscoveryProblemOption[size];
        }
    };
}
