/*
 * Holds one meeting reply together with its meeting, its sender and at most one file or media
 * item, and transform() folds these parts into the reply. The reply gets status 2, its reply time
 * as its long time and its user link. By type, it also gets a one-element annex list (type 2) or
 * the media item (type 3). transform changes and returns the same reply instance, and it never
 * reads the meeting field.
 */
package com.fendanix.hiibook.entitys.jsonbean;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.netclient.res.MediaEmailLocal;
import com.fendanix.hiibook.netclient.res.MeetingAnnexsLocal;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;
import com.fendanix.hiibook.netclient.res.MeetingReplyLinkLocal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IoMeetingRly implements Serializable {
	private MeetingLinkLocal meeting;
	private MeetingReplyLinkLocal meetingReply;
	private LinkUser user;
	private MeetingAnnexsLocal meetingannexs;
	private MediaEmailLocal mediaemail;
	public MeetingReplyLinkLocal getMeetingReply() {
		return meetingReply;
	}
	public void setMeetingReply(MeetingReplyLinkLocal meetingReply) {
		this.meetingReply = meetingReply;
	}
	
	public LinkUser getUser() {
		return user;
	}
	public void setUser(LinkUser user) {
		this.user = user;
	}
	public MeetingAnnexsLocal getMeetingannexs() {
		return meetingannexs;
	}
	public void setMeetingannexs(MeetingAnnexsLocal meetingannexs) {
		this.meetingannexs = meetingannexs;
	}
	public MediaEmailLocal getMediaemail() {
		return mediaemail;
	}
	public void setMediaemail(MediaEmailLocal mediaemail) {
		this.mediaemail = mediaemail;
	}
	
	
	/**
	 * Returns null when no reply was set, so callers must check the result.
	 */
	public MeetingReplyLinkLocal transform(){
		// Attaches the user and the file or media of this reply to it
		if(meetingReply!=null){
			// The status is overwritten every time, so any status the reply came in with is lost.
			meetingReply.setStatus(2);
			meetingReply.setLongtime(meetingReply.getReplyTime());
			meetingReply.setLinkUser(getUser());
			// Types other than 2 and 3 get no attachment. A type-2 reply with null meetingannexs
			// keeps whatever annex list it already had.
			switch(meetingReply.getType()){
			case 2:
				if(meetingannexs!=null){
					List<MeetingAnnexsLocal> annexs=new ArrayList<MeetingAnnexsLocal>();
					annexs.add(meetingannexs);
					meetingReply.setMeetingAnnexs(annexs);
				}
				break;
			case 3:
				if(mediaemail!=null){
					// The media object itself is changed, and the reply then shares that same
					// reference.
					mediaemail.setPlayTime(mediaemail.getRecordTimes());
					meetingReply.setMediaEmail(mediaemail);
				}
				break;
			}
			return meetingReply;
		}else{
			return meetingReply;
		}
	}
	public MeetingLinkLocal getMeeting() {
		return meeting;
	}
	public void setMeeting(MeetingLinkLocal meeting) {
		this.meeting = meeting;
	}
	
}
