/*
 * Holds a contact's display data (head icon, name, email, group code and flags) for three
 * mechanisms. Gson maps server JSON keys onto renamed fields, xUtils stores the record by int id,
 * and Parcelable carries it between Android components. getUserVirtualName supplies a display
 * name, falling back to the part of the email before "@" when no name is set.
 */
package com.fendanix.hiibook.entitys;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

/**
 * 用户信息保存
 *
 */
public class ContactsInfo implements Parcelable {
	@Id
	private int id;
	/**
	 * Gson reads and writes these three fields under the JSON keys portraitPath, rname and
	 * toemail, so the Java names can differ from the server's.
	 */
	@SerializedName("portraitPath")
	private String headIcon;
	@SerializedName("rname")
	private String userName;
	@SerializedName("toemail")
	private String email;
	private int isdeleted;

	@Transient
	public boolean isSelected=false;// 是否是选中状态
	
	private int isUpdate=0;// 是否为编辑状态 ;

	private String groupCode;//联系人 分组

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ContactsInfo() {

	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	/**
	 * 如果 为空 则是 email @ 前缀 ，若 不为空 则不变
	 */
	public String getUserVirtualName(){
		return (!TextUtils.isEmpty(getUserName()))?getUserName():getUserEmailBefor();
	}

	// 返回 email@前缀
	public String getUserEmailBefor() {
		// Returns null when the email is null. With no "@", split yields the whole string, and an
		// email like "@host" yields "".
		return ( (null == getEmail() )? getEmail() : (getEmail().split("@")[0]));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.headIcon);
		dest.writeString(this.userName);
		dest.writeString(this.email);
		dest.writeInt(this.isdeleted);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeInt(this.isUpdate);
		dest.writeString(this.groupCode);
	}

	/**
	 * Must read in the same order writeToParcel writes. The selection flag is one byte, where any
	 * non-zero value means true.
	 */
	protected ContactsInfo(Parcel in) {
		this.id = in.readInt();
		this.headIcon = in.readString();
		this.userName = in.readString();
		this.email = in.readString();
		this.isdeleted = in.readInt();
		this.isSelected = in.readByte() != 0;
		this.isUpdate = in.readInt();
		this.groupCode = in.readString();
	}

	public static final Parcelable.Creator<ContactsInfo> CREATOR = new Parcelable.Creator<ContactsInfo>() {
		public ContactsInfo createFromParcel(Parcel source) {
			return new ContactsInfo(source);
		}

		public ContactsInfo[] newArray(int size) {
			return new ContactsInfo[size];
		}
	};
}
