package com.fendanix.hiibook.model.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The contact summary of model.DContacts with getters, as a Parcelable so DiscoveryAccount can
 * carry it between screens. The Parcel order is the field order of writeToParcel.
 */
public class DContacts extends com.fendanix.hiibook.model.DContacts implements Parcelable {

	public DContacts() {
	}

	public String getPortraitPath() {
		return portraitPath;
	}

	public String getRname() {
		return rname;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.siteUrl);
		dest.writeString(this.portraitPath);
		dest.writeString(this.rname);
		dest.writeString(this.email);
		dest.writeString(this.companyName);
	}

	protected DContacts(Parcel in) {
		this.siteUrl = in.readString();
		this.portraitPath = in.readString();
		this.rname = in.readString();
		this.email = in.readString();
		this.companyName = in.readString();
	}

	public static final Parcelable.Creator<DContacts> CREATOR = new Parcelable.Creator<DContacts>() {
		@Override
		public DContacts createFromParcel(Parcel source) {
			return new DContacts(source);
		}

		@Override
		public DContacts[] newArray(int size) {
			return new DContacts[size];
		}
	};
}
