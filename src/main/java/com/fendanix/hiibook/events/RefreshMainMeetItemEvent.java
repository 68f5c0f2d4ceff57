/*
 * Pairs an item with its type code, so receivers cast obj according to type.
 */
package com.fendanix.hiibook.events;

/**
 * 刷新会议主列表中的一项：type 0 草稿（DraftMeet），1 会议（MeetingLinkLocal）
 */
public class RefreshMainMeetItemEvent {

	public Object obj;

	public int type;

	public RefreshMainMeetItemEvent(Object obj, int type) {
		this.obj = obj;
		this.type = type;
	}
}
