/*
 * Serializable row of meeting attachment data: meeting id, reply id, name, path and type, with
 * plain accessors and no logic.
 */
package com.fendanix.hiibook.netclient.bodys;

import java.io.Serializable;

public class View_meetingannexs implements Serializable {
	private static final long serialVersionUID = 1L;
	private int meetingId;//会议ID
	private int replyId;//回复ID
	private String annexName;//附件名称
	private String annexPath;//附件路径
	/**
	 * Unlike MeetingAnnexs, where the file type is an int, the type here is a String, so values
	 * cannot pass between the two classes without a conversion.
	 */
	private String fileType;//附件类型
	public int getMeetingId() {
		return meetingId;
	}
	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}
	public int getReplyId() {
		return replyId;
	}
	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}
	public String getAnnexName() {
		return annexName;
	}
	public void setAnnexName(String annexName) {
		this.annexName = annexName;
	}
	public String getAnnexPath() {
		return annexPath;
	}
	public void setAnnexPath(String annexPath) {
		this.annexPath = annexPath;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

}
