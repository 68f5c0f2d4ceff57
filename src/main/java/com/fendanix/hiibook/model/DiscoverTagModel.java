package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag chosen for a discover post: its text and the time it was picked. Passed between the
 * release screen and the tag screen as a parcelable list.
 */
public class DiscoverTagModel implements Parcelable {

    private String content;
    private long time;

    public DiscoverTagModel() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeLong(this.time);
    }

    protected DiscoverTagModel(Parcel in) {
        this.content = in.readString();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<DiscoverTagModel> CREATOR = new Parcelable.Creator<DiscoverTagModel>() {
        @Override
        public DiscoverTagModel createFromParcel(Parcel source) {
            return new DiscoverTagModel(source);
        }

        @Override
        public DiscoverTagModel[] newArray(int size) {
            return new DiscoverTagModel[size];
        }
    };
}
