/*
 * Holds one problem's title, type, coorrectAnswer string, options and an answered flag, and moves
 * them through an Android Parcel in a fixed field order.
 */
package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryProblem implements Parcelable {
    public String title;
    public int type;
    public String coorrectAnswer;
    public List<DiscoveryProblemOption> problemOptions;
    public boolean isAnswered = false;

    public DiscoveryProblem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.coorrectAnswer);
        // writeList tags each option with its class, so readList can rebuild the options with
        // DiscoveryProblemOption's class loader.
        dest.writeList(this.problemOptions);
        dest.writeByte(this.isAnswered ? (byte) 1 : (byte) 0);
    }

    protected DiscoveryProblem(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
        this.coorrectAnswer = in.readString();
        // readList appends into an existing list, so the list is created first; a null list,
        // written as -1, reads back as this empty list, not null.
        this.problemOptions = new ArrayList<DiscoveryProblemOption>();
        in.readList(this.problemOptions, DiscoveryProblemOption.class.getClassLoader());
        this.isAnswered = in.readByte() != 0;
    }

    public static final Parcelable.Creator<DiscoveryProblem> CREATOR = new Parcelable.Creator<DiscoveryProblem>() {
        @Override
        public DiscoveryProblem createFromParcel(Parcel source) {
            return new DiscoveryProblem(source);
        }

        @Override
        public DiscoveryProblem[] newArray(int size) {
            return new DiscoveryProblem[size];
        }
    };
}
