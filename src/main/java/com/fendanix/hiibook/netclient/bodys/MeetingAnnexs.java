/*
 * Carries one attachment of a meeting or of a reply as plain serializable fields with getters and
 * setters. The conversion methods in MeetingLinkLocal and MeetingReplyLinkLocal read these fields
 * to build local attachment records.
 */
package com.fendanix.hiibook.netclient.bodys;

import java.io.Serializable;
import java.util.Date;

public class MeetingAnnexs implements Serializable {
	private static final long serialVersionUID = 1L;
	private int annexsId;//附件ID
	private int meetingId;//会议ID
	private int replyId;//回复ID
	private String annexName;//附件文件名称
	private String annexPath;//附件URL地址
	/**
	 * Kept as a String rather than a number; MeetingReplyLinkLocal copies it across unchanged,
	 * while the conversion in MeetingLinkLocal does not copy it.
	 */
	private String length;
	private int fileType;//文件类型
	/**
	 * The conversion methods turn a non-null value into epoch milliseconds for the local longtime
	 * field; a null value leaves longtime unset.
	 */
	private Date time; //上传时间
	public int getAnnexsId() {
		return annexsId;
	}
	public void setAnnexsId(int annexsId) {
		this.annexsId = annexsId;
	}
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
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public int getFileType() {
		return fileType;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	
}
