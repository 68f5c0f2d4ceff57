package com.fendanix.hiibook.events;

/**
 * 刷新会议 Tab 的未读红点
 */
public class RefreshMeetTabPointEvent {

	public RefreshMeetTabPointEvent() {
	}
}
