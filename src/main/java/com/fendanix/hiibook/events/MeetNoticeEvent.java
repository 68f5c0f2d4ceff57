/*
 * Carries a payload and an action string; only the action has a getter, so obj cannot be read from
 * outside the class.
 */
package com.fendanix.hiibook.events;

/**
 * 会议公告事件，action "action_clear_tag" 表示公告已读，清除提示
 */
public class MeetNoticeEvent {

	private Object obj;

	private String action;

	public MeetNoticeEvent(Object obj, String action) {
		this.obj = obj;
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
