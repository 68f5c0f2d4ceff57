package com.fendanix.hiibook.events;

/**
 * 新消息提醒（Tab 红点）事件：type 为 "new_emial_msg" 或 "new_meet_msg"，num 为未读数
 */
public class NewMsgPtomptEvent {

	public String type;

	public int num;

	public NewMsgPtomptEvent(String type, int num) {
		this.type = type;
		this.num = num;
	}
}
