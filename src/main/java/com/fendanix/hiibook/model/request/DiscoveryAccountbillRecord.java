/*
 * Moves a withdrawal record between Android components as a Parcelable. writeToParcel writes the
 * five fields, the Parcel constructor reads them back in the same sequence, and CREATOR builds
 * single records and arrays for the framework. amount is boxed and written with writeValue, which
 * records a type marker, so a null amount comes back as null.
 */
package com.fendanix.hiibook.model.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One withdrawal record of the wallet. status 0 means the withdrawal is being processed and 2
 * that it reached the pay account. The Parcel order is the field order of writeToParcel.
 */
public class DiscoveryAccountbillRecord implements Parcelable {
	/**
	 * Starts at 0.0, so a new record reads zero rather than null until setAmount changes it.
	 */
	private Double amount = 0.0;
	private String payAccount;
	private String remark;
	private int status;
	private long time;

	public DiscoveryAccountbillRecord() {
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public String getPayAccount() {
		return payAccount;
	}

	public String getRemark() {
		return remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.amount);
		dest.writeString(this.payAccount);
		dest.writeString(this.remark);
		dest.writeInt(this.status);
		dest.writeLong(this.time);
	}

	/**
	 * The reads must follow writeToParcel's sequence exactly. Reordering lines in only one of the
	 * two methods hands every later field the wrong bytes.
	 */
	protected DiscoveryAccountbillRecord(Parcel in) {
		this.amount = (Double) in.readValue(Double.class.getClassLoader());
		this.payAccount = in.readString();
		this.remark = in.readString();
		this.status = in.readInt();
		this.time = in.readLong();
	}

	public static final Parcelable.Creator<DiscoveryAccountbillRecord> CREATOR = new Parcelable.Creator<DiscoveryAccountbillRecord>() {
		@Override
		public DiscoveryAccountbillRecord createFromParcel(Parcel source) {
			return new DiscoveryAccountbillRecord(source);
		}

		@Override
		public DiscoveryAccountbillRecord[] newArray(int size) {
			return new DiscoveryAccountbillRecord[size];
		}
	};
}
