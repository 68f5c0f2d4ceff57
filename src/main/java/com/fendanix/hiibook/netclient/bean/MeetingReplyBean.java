/*
 * Serializable holder for one reply to a meeting: the MeetingReply plus its MediaEmail and
 * MeetingAnnexs lists. MeetingView keeps a list of these.
 */
package com.fendanix.hiibook.netclient.bean;

import com.fendanix.hiibook.netclient.bodys.MediaEmail;
import com.fendanix.hiibook.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.netclient.bodys.MeetingReply;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeetingReplyBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/*会议回复信息*/
	private MeetingReply meetingReply;
	/*回复多媒体信息*/
	private List<MediaEmail> mediaemailList = new ArrayList<MediaEmail>();
	/*回复的附件信息*/
	private List<MeetingAnnexs> meetingannexsList = new ArrayList<MeetingAnnexs>();
	
	public MeetingReply getMeetingReply() {
		return meetingReply;
	}
	public void setMeetingReply(MeetingReply meetingReply) {
		this.meetingReply = meetingReply;
	}
	public List<MediaEmail> getMediaemailList() {
		return mediaemailList;
	}
	/**
	 * Replaces the list reference, so the initial empty list is dropped, and passing null makes
	 * the getter return null.
	 */
	public void setMediaemailList(List<MediaEmail> mediaemailList) {
		this.mediaemailList = mediaemailList;
	}
	public List<MeetingAnnexs> getMeetingannexsList() {
		return meetingannexsList;
	}
	/**
	 * Same rule as the media list: the attachment getter returns exactly what was last set here.
	 */
	public void setMeetingannexsList(List<MeetingAnnexs> meetingannexsList) {
		this.meetingannexsList = meetingannexsList;
	}
	
}
