/*
 * Stored member row of a meeting that links an email to a meeting id and records whether the
 * member has left. It also keeps a role string and four integer permission flags. The flags use 0
 * for allowed and 1 for not allowed. So a new row denies admin permission and adding or removing
 * users, allows content sharing and history messages, and has role USER.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Meeting用户列表数据
 */
@Table(name = "com_fendanix_hiibook_netclient_res_MeetingUserLocal")
public class MeetingUserLocal implements Serializable {

	/**
	 * Primary key; the class has no setter for it, so code using this class can only read it.
	 */
	@Id
	private int localId;
	private int meetingId;
	private String email;
	private String emailLocalId;
	private int isdeleted; //0 正常 1 退出
	private String hostEmail;
	//权限
	private String role = "USER";

	//会议的各种权限 0 true 默认- 1 false
	private int status_admin_permission = 1;
	private int status_content_share = 0;
	private int status_history_msg = 0;
	private int status_add_delete_user = 1; //添加 or 删除用户；



	public int getStatus_add_delete_user() {
		return status_add_delete_user;
	}

	public void setStatus_add_delete_user(int status_add_delete_user) {
		this.status_add_delete_user = status_add_delete_user;
	}

	public int getStatus_history_msg() {
		return status_history_msg;
	}

	public void setStatus_history_msg(int status_history_msg) {
		this.status_history_msg = status_history_msg;
	}

	public int getStatus_content_share() {
		return status_content_share;
	}

	public void setStatus_content_share(int status_content_share) {
		this.status_content_share = status_content_share;
	}

	public int getStatus_admin_permission() {
		return status_admin_permission;
	}

	public void setStatus_admin_permission(int status_admin_permission) {
		this.status_admin_permission = status_admin_permission;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailLocalId() {
		return emailLocalId;
	}

	public void setEmailLocalId(String emailLocalId) {
		this.emailLocalId = emailLocalId;
	}

	public int getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}

	public int getLocalId() {
		return localId;
	}


	public String getHostEmail() {
		return hostEmail;
	}

	public void setHostEmail(String hostEmail) {
		this.hostEmail = hostEmail;
	}

	public String getRole() {
		return role;
	}

	/**
	 * Role is a free string; nothing in this class checks it against a fixed set of values.
	 */
	public void setRole(String role) {
		this.role = role;
	}

	

}
