/*
 * Extends BaseUser with per-person link state: an edit message id, link and permission selection
 * flags, a last-send time, an attached ContactMark, whether the person is saved as a contact, and
 * an account status code. generateContactsInfo converts the user into a ContactsInfo.
 */
package com.fendanix.hiibook.entitys;

import android.text.TextUtils;

import com.fendanix.hiibook.model.BaseUser;

/**
 * @描述 连线：
 *
 */
public class LinkUser extends BaseUser {

	private Long editMsgId;// 更新时用;
	private boolean isInLink = false;// 当前会议人员是否都在话题内

	/**
	 * The field is public and also reachable through isCheckedPermission and
	 * setIsCheckedPermission, so direct access and the accessors change the same flag.
	 */
	public boolean isCheckedPermission=false; //用户 权限管理  是否被选中

	public boolean isCheckedPermission() {
		return isCheckedPermission;
	}

	public void setIsCheckedPermission(boolean isCheckedPermission) {
		this.isCheckedPermission = isCheckedPermission;
	}


	public Long getEditMsgId() {
		return editMsgId;
	}

	public void setEditMsgId(Long editMsgId) {
		this.editMsgId = editMsgId;
	}

	public boolean isInLink() {
		return isInLink;
	}

	public void setInLink(boolean isInLink) {
		this.isInLink = isInLink;
	}

	private String hostEmail;

	public String getHostEmail() {
		return hostEmail;
	}

	public void setHostEmail(String hostEmail) {
		this.hostEmail = hostEmail;
	}
	
	public LinkUser(){
		super();
	}

	/**
	 * Starts at 0 until setLastSendTime is called.
	 */
	private long lastSendTime=0l;//点击发送消息时候

	public long getLastSendTime() {
		return lastSendTime;
	}

	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	private ContactMark contactMark ;
	
	public ContactMark getContactMark() {
		return contactMark;
	}

	public void setContactMark(ContactMark contactMark) {
		this.contactMark = contactMark;
	}

	public boolean isPhoneContact() {
		return isPhoneContact;
	}

	public void setPhoneContact(boolean isPhoneContact) {
		this.isPhoneContact = isPhoneContact;
	}

	/**
	 * @判断此人是否保存到联系人里面
	 */
	private boolean isPhoneContact =false;
	/**
	 *  当前联系人否存在 用户端 1 是 0 用户端 -1 账号被暂停使用 2 联系人不存在
	 */
	private int isUserDlete=0;

	public int getIsUserDlete() {
		return isUserDlete;
	}

	public void setIsUserDlete(int isUserDlete) {
		this.isUserDlete = isUserDlete;
	}
	
	/**
	 * Builds a new ContactsInfo with group code "0". The head icon is the thumbnail when that is
	 * non-empty, else the portrait path; a user with thumbnail "" and portrait "p.png" gets
	 * "p.png". The email is copied as is, and the name comes from getUserVirtualName.
	 */
	public ContactsInfo generateContactsInfo(){
		ContactsInfo contactsInfo=new ContactsInfo();
		contactsInfo.setGroupCode("0");
		if (TextUtils.isEmpty(this.getThumbnail() )) {
			contactsInfo.setHeadIcon(this.getPortraitPath() );
		}else {
			contactsInfo.setHeadIcon(this.getThumbnail() );
		}
		
		contactsInfo.setEmail(this.getEmail());
		contactsInfo.setUserName(this.getUserVirtualName());
		return contactsInfo;
	}
	


	
	
	
}
