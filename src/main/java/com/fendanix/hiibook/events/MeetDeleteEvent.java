/*
 * Carries the meeting that was removed and an int action code, both as public fields filled by the
 * constructor.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.MeetingLinkLocal;

/**
 * 会议被删除（解散、退出）事件，打开着该会议的界面收到后关闭
 */
public class MeetDeleteEvent {

	public MeetingLinkLocal meetingLinkLocal;

	public int action;

	public MeetDeleteEvent(MeetingLinkLocal meetingLinkLocal, int action) {
		this.meetingLinkLocal = meetingLinkLocal;
		this.action = action;
	}
}
