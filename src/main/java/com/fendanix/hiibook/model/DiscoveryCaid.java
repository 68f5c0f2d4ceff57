/*
 * Carries one DiscoveryCaid record (ids, amounts, counts, status and its DiscoveryProblem list)
 * and flattens it into an Android Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR is how Android rebuilds an instance from a Parcel.
 */
package com.fendanix.hiibook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**红包数据
 *
 */
public class DiscoveryCaid implements Parcelable {
    public int caidId;
    public int postId;
    public int totalAmount; //红包总额
    /**
     * These amounts are boxed Double, so they may be null; writeValue and readValue keep that null
     * across a Parcel, which a plain writeDouble could not.
     */
    public Double useAmount; //用户领取总额
    public Double surplusAmount;//剩余金额
    public Double averageAmount;//平均剩余金额
    public int count; //红包总个数
    public int useCount; //用户领取总个数
    public int status;
    public List<DiscoveryProblem> problems;

    public DiscoveryCaid() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.caidId);
        dest.writeInt(this.postId);
        dest.writeInt(this.totalAmount);
        dest.writeValue(this.useAmount);
        dest.writeValue(this.surplusAmount);
        dest.writeValue(this.averageAmount);
        dest.writeInt(this.count);
        dest.writeInt(this.useCount);
        dest.writeInt(this.status);
        // A null problems list is written as a -1 length, and createTypedArrayList then returns
        // null, so null survives the round trip.
        dest.writeTypedList(this.problems);
    }

    protected DiscoveryCaid(Parcel in) {
        this.caidId = in.readInt();
        this.postId = in.readInt();
        this.totalAmount = in.readInt();
        this.useAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.surplusAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.averageAmount = (Double) in.readValue(Double.class.getClassLoader());
        this.count = in.readInt();
        this.useCount = in.readInt();
        this.status = in.readInt();
        this.problems = in.createTypedArrayList(DiscoveryProblem.CREATOR);
    }

    public static final Parcelable.Creator<DiscoveryCaid> CREATOR = new Parcelable.Creator<DiscoveryCaid>() {
        @Override
        public DiscoveryCaid createFromParcel(Parcel source) {
            return new DiscoveryCaid(source);
        }

        @Override
        public DiscoveryCaid[] newArray(int size) {
            return new DiscoveryCaid[size];
        }
    };
}
