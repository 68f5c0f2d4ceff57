/*
 * Pairs an untyped message with a type code, so receivers must check msgType before casting msg.
 */
package com.fendanix.hiibook.events;

/**
 * 新会议消息事件：msgType 1 新会议，3 新回复，其余为服务器推送的类型码
 */
public class NewMeetMsgEvent {

	/**
	 * MeetingLinkLocal、MeetingReplyLinkLocal、MeetNotification、MeetUpdateBean 或 Integer
	 */
	public Object msg;

	public int msgType;

	public NewMeetMsgEvent(Object msg, int msgType) {
		this.msg = msg;
		this.msgType = msgType;
	}
}
