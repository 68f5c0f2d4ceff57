/*
 * Pairs an untyped payload with an action code, so receivers must cast msg according to
 * msgActionType.
 */
package com.fendanix.hiibook.events;

/**
 * 会议列表更新事件：1 置顶设置（TopSetMeetEntity），3 会议被删除（MeetingLinkLocal）
 */
public class MeetMsgUpdateEvent {

	public Object msg;

	public int msgActionType;

	public MeetMsgUpdateEvent(Object msg, int msgActionType) {
		this.msg = msg;
		this.msgActionType = msgActionType;
	}
}
