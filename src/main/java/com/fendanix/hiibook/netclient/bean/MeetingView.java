/*
 * Serializable aggregate for one meeting: the Meeting, the users it was sent to, the users who
 * replied, meeting-level media and attachments, and the replies. Each reply is a MeetingReplyBean
 * carrying its own media and attachment lists. Every list starts empty, and each setter swaps the
 * whole reference.
 */
package com.fendanix.hiibook.netclient.bean;

import com.fendanix.hiibook.netclient.bodys.MediaEmail;
import com.fendanix.hiibook.netclient.bodys.Meeting;
import com.fendanix.hiibook.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.netclient.bodys.MeetingUser;
import com.fendanix.hiibook.netclient.bodys.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>Summary:  会议主体 </b>
 * <br><b>Description: 1.会议创建者信息</br>
 * 							 2.会议接收用户信息
 * 							 3.会议回复集合</b>	
 */
public class MeetingView implements Serializable {
	private static final long serialVersionUID = 1L;
	/*会议主体信息*/
	private Meeting meeting;
	/*会议接收用户信息*/
	private List<MeetingUser> meetinguserList = new ArrayList<MeetingUser>();
	/*回复用户信息集合*/
	private List<User> userlist = new ArrayList<User>();
	
	/**
	 * Media entries for the meeting itself, kept apart from the per-reply media inside each
	 * MeetingReplyBean.
	 */
	private List<MediaEmail> mediaemailList = new ArrayList<MediaEmail>();
	
	/**
	 * Attachments for the meeting itself; reply attachments live in each MeetingReplyBean.
	 */
	private List<MeetingAnnexs> meetingannexsList = new ArrayList<MeetingAnnexs>();
	
	/**
	 * One bean per reply, each pairing a MeetingReply with that reply's media and attachments.
	 */
	private List<MeetingReplyBean> meetingreplyList = new ArrayList<MeetingReplyBean>();
	
	public Meeting getMeeting() {
		return meeting;
	}
	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
	}
	public List<MeetingUser> getMeetinguserList() {
		return meetinguserList;
	}
	public void setMeetinguserList(List<MeetingUser> meetinguserList) {
		this.meetinguserList = meetinguserList;
	}
	public List<User> getUserlist() {
		return userlist;
	}
	public void setUserlist(List<User> userlist) {
		this.userlist = userlist;
	}
	public List<MediaEmail> getMediaemailList() {
		return mediaemailList;
	}
	public void setMediaemailList(List<MediaEmail> mediaemailList) {
		this.mediaemailList = mediaemailList;
	}
	public List<MeetingAnnexs> getMeetingannexsList() {
		return meetingannexsList;
	}
	public void setMeetingannexsList(List<MeetingAnnexs> meetingannexsList) {
		this.meetingannexsList = meetingannexsList;
	}
	public List<MeetingReplyBean> getMeetingreplyList() {
		return meetingreplyList;
	}
	public void setMeetingreplyList(List<MeetingReplyBean> meetingreplyList) {
		this.meetingreplyList = meetingreplyList;
	}
	
	
}
