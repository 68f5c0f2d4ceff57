/*
 * Carries one int level code, which cannot be changed after construction.
 */
package com.fendanix.hiibook.events;

/**
 * 超级管理员转让事件：0 转让完成，1 权限界面已关闭
 */
public class MeetSuperAdminTransferEvent {

	private int level;

	public MeetSuperAdminTransferEvent(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
}
