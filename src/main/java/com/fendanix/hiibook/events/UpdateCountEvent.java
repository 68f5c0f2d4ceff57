/*
 * Carries the list position whose count must be updated; the value cannot be changed after
 * construction.
 */
package com.fendanix.hiibook.events;

/**
 * 彩蛋问卷完成后更新列表中该项的计数
 */
public class UpdateCountEvent {

	private int position;

	public UpdateCountEvent(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}
}
