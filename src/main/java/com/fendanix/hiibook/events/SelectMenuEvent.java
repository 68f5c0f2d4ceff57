package com.fendanix.hiibook.events;

/**
 * 邮件主界面菜单选择事件，带所选菜单的 id（-1 全部，-111、-112 为特殊菜单）
 */
public class SelectMenuEvent {

	public int menuId;

	public SelectMenuEvent(int menuId) {
		this.menuId = menuId;
	}
}
