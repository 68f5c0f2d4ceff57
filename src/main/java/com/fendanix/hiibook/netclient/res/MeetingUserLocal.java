/*
 * A serializable record that links an email address to a meeting, with an int deletion flag and a
 * host address; localId is its database key.
 */
package com.fendanix.hiibook.netclient.res;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class MeetingUserLocal implements Serializable {
	private int meetingId;
	private String email;
	private String emailLocalId;
	private int isdeleted;
	@Id
	private int localId;
	private String hostEmail;
	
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

	 
}
