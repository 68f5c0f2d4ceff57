/*
 * Holds account data (email, type, four money totals, phone, pay type and account, name, contacts)
 * and moves it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel is read back strictly in
 * write order. Amounts start at 0.0, email at an empty string and contacts at an empty DContacts,
 * so a new instance has no null money values.
 */
package com.fendanix.hiibook.model.request;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryAccount implements Parcelable {
	private String email = "";
	private int accountType = 0;
	// 总金额
	private Double totalAmount = 0.0;
	// 冻结金额
	private Double frozenAmount = 0.0;
	// 累计金额
	private Double cumulativeAmount = 0.0;
	// 累计提现
	private Double withdrawalTotalAmount = 0.0;
	private String phone;
	private int payType;
	private String payAccount;
	private String name;
	private DContacts contacts = new DContacts();

	/**
	 * An int and an Integer overload both set the same field; getAccountType boxes it back as an
	 * Integer.
	 */
	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getPayAccount() {
		return payAccount;
	}

	public void setPayAccount(String payAccount) {
		this.payAccount = payAccount;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Integer getAccountType() {
		return accountType;
	}

	/**
	 * Unboxes its argument, so passing null throws NullPointerException.
	 */
	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	public Double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(Double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Double getFrozenAmount() {
		return frozenAmount;
	}

	public void setFrozenAmount(Double frozenAmount) {
		this.frozenAmount = frozenAmount;
	}

	public DContacts getContacts() {
		return contacts;
	}

	public void setContacts(DContacts contacts) {
		this.contacts = contacts;
	}

	public Double getCumulativeAmount() {
		return cumulativeAmount;
	}

	public void setCumulativeAmount(Double cumulativeAmount) {
		this.cumulativeAmount = cumulativeAmount;
	}

	public Double getWithdrawalTotalAmount() {
		return withdrawalTotalAmount;
	}

	public void setWithdrawalTotalAmount(Double withdrawalTotalAmount) {
		this.withdrawalTotalAmount = withdrawalTotalAmount;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.email);
		dest.writeInt(this.accountType);
		// writeValue tags each value with its type and handles null, so a null amount survives the
		// round trip.
		dest.writeValue(this.totalAmount);
		dest.writeValue(this.frozenAmount);
		dest.writeValue(this.cumulativeAmount);
		dest.writeValue(this.withdrawalTotalAmount);
		dest.writeString(this.phone);
		dest.writeInt(this.payType);
		dest.writeString(this.payAccount);
		dest.writeString(this.name);
		// The Parcel constructor reads this back with the DContacts class loader.
		dest.writeParcelable(this.contacts, flags);
	}

	public DiscoveryAccount() {
	}

	/**
	 * Mirrors writeToParcel field by field; adding a field means inserting it at the same position
	 * in both methods.
	 */
	protected DiscoveryAccount(Parcel in) {
		this.email = in.readString();
		this.accountType = in.readInt();
		this.totalAmount = (Double) in.readValue(Double.class.getClassLoader());
		this.frozenAmount = (Double) in.readValue(Double.class.getClassLoader());
		this.cumulativeAmount = (Double) in.readValue(Double.class.getClassLoader());
		this.withdrawalTotalAmount = (Double) in.readValue(Double.class.getClassLoader());
		this.phone = in.readString();
		this.payType = in.readInt();
		this.payAccount = in.readString();
		this.name = in.readString();
		this.contacts = in.readParcelable(DContacts.class.getClassLoader());
	}

	/**
	 * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<DiscoveryAccount> CREATOR = new Parcelable.Creator<DiscoveryAccount>() {
		@Override
		public DiscoveryAccount createFromParcel(Parcel source) {
			return new DiscoveryAccount(source);
		}

		@Override
		public DiscoveryAccount[] newArray(int size) {
			return new DiscoveryAccount[size];
		}
	};
}
