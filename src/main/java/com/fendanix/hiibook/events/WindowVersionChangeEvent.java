/*
 * An empty event with no fields; subscribers react to its type alone.
 */
package com.fendanix.hiibook.events;

/**
 * 窗口数据版本变化，重新读取窗口列表
 */
public class WindowVersionChangeEvent {

	public WindowVersionChangeEvent() {
	}
}
