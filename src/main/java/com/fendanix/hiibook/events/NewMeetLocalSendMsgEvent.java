/*
 * Carries a meeting reply sent from this device, as a public field set by the constructor.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;

/**
 * 本地发送会议回复事件
 */
public class NewMeetLocalSendMsgEvent {

	public MeetingReplyLinkLocal meetingReplyLinkLocal;

	public NewMeetLocalSendMsgEvent(MeetingReplyLinkLocal meetingReplyLinkLocal) {
		this.meetingReplyLinkLocal = meetingReplyLinkLocal;
	}
}
