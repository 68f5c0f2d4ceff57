/*
 * Holds a mail type's number, icon, title, suffix and company list, and moves them through an
 * Android Parcel in that order.
 */
package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MailType implements Parcelable {
    /**
     * type starts at 5 when the no-argument constructor is used.
     */
    public int type=5;
    public String icon;
    public String title;
    public String suffix;
    public List<String> company;

    public MailType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.suffix);
        dest.writeStringList(this.company);
    }

    protected MailType(Parcel in) {
        this.type = in.readInt();
        this.icon = in.readString();
        this.title = in.readString();
        this.suffix = in.readString();
        // writeStringList writes a null list as -1, and createStringArrayList turns that back into
        // null, so null is kept.
        this.company = in.createStringArrayList();
    }

    public static final Creator<MailType> CREATOR = new Creator<MailType>() {
        @Override
        public MailType createFromParcel(Parcel source) {
            return new MailType(source);
        }

        @Override
        public MailType[] newArray(int size) {
            return new MailType[size];
        }
    };
}
