/*
 * Carries the settings string and the setting type code once a permission change finishes; neither
 * value can be changed after construction.
 */
package com.fendanix.hiibook.events;

/**
 * 会议权限设置完成事件：type 1001 管理员，1003 内容分享，1004 历史记录，1005 增删成员
 */
public class MeetPermissionSetFinishEvent {

	private String countSettings;

	private int type;

	public MeetPermissionSetFinishEvent(String countSettings, int type) {
		this.countSettings = countSettings;
		this.type = type;
	}

	public String getCountSettings() {
		return countSettings;
	}

	public int getType() {
		return type;
	}
}
