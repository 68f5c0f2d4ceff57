/*
 * Carries the selected window id, which cannot be changed after construction.
 */
package com.fendanix.hiibook.events;

/**
 * 窗口菜单切换事件，带选中的窗口 id
 */
public class WindowMenuEvent {

	private int winId;

	public WindowMenuEvent(int winId) {
		this.winId = winId;
	}

	public int getWinId() {
		return winId;
	}
}
