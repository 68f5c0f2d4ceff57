/*
 * Describes a contact group that xUtils stores by its int id and that Android can pass between
 * components as a Parcelable. writeToParcel and the Parcel constructor handle the same eleven
 * values in the same order, because Parcel reads are positional. A new field must be appended to
 * both at matching positions. Fields marked @Transient are left out of the table but still travel
 * in the parcel.
 */
package com.fendanix.hiibook.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

public class ContactsGroup implements Parcelable {

	@Id
	private int id;
	private int groupId;
	private String groupName;
	private int isCanDelete=0;
	@Transient
	private int contactsCount;// 群组人员个数

	private String groupCode;// 接口用 查询用到

	private int isUpdate=0;// 是否为编辑状态
	@Transient
	public boolean isChecked=false;// 是否为编辑状态中被选中状态

	private int isdeleted;
	public String describes;
	public String filename;

	public ContactsGroup() {
	}

	public int getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsCanDelete() {
		return isCanDelete;
	}

	public void setIsCanDelete(int isCanDelete) {
		this.isCanDelete = isCanDelete;
	}

	public String getGroupName() {
		return groupName;
	}

	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getContactsCount() {
		return contactsCount;
	}

	public void setContactsCount(int contactsCount) {
		this.contactsCount = contactsCount;
	}

	/**
	 * Returns the group name alone, so any code that shows a group through toString shows just its
	 * name, or null when no name is set.
	 */
	@Override
	public String toString() {
		return groupName;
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

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getDescribes() {
		return describes;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.groupName);
		dest.writeInt(this.isCanDelete );
		dest.writeInt(this.contactsCount);
		// The flag travels as one byte: true is written as 1 and false as 0, and the constructor
		// reads any non-zero byte as true.
		dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
		dest.writeInt(this.isUpdate);
		dest.writeString(this.groupCode);
		dest.writeInt(this.isdeleted);
		dest.writeInt(this.groupId);
		dest.writeString(this.describes);
		dest.writeString(this.filename);
	}

	/**
	 * Reads values in exactly the order writeToParcel wrote them. A mismatch would shift every
	 * later field; for example, swapping two readInt calls would load isUpdate into isCanDelete.
	 */
	protected ContactsGroup(Parcel in) {
		this.id = in.readInt();
		this.groupName = in.readString();
		this.isCanDelete = in.readInt();
		this.contactsCount = in.readInt();
		this.isChecked = in.readByte() != 0;
		this.isUpdate = in.readInt();
		this.groupCode = in.readString();
		this.isdeleted = in.readInt();
		this.groupId = in.readInt();
		this.describes = in.readString();
		this.filename = in.readString();
	}

	/**
	 * The Parcelable contract requires this static CREATOR field. createFromParcel rebuilds one
	 * group per call through the protected constructor, and newArray allocates typed arrays.
	 */
	public static final Parcelable.Creator<ContactsGroup> CREATOR = new Parcelable.Creator<ContactsGroup>() {
		public ContactsGroup createFromParcel(Parcel source) {
			return new ContactsGroup(source);
		}

		public ContactsGroup[] newArray(int size) {
			return new ContactsGroup[size];
		}
	};
}
