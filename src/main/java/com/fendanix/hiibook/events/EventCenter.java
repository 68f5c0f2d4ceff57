/*
 * Generic event pairing an int code with an optional typed payload; the one-argument constructor
 * sets data to null.
 */
package com.fendanix.hiibook.events;

public class EventCenter<T> {

	private int eventCode = -1;
	private T data;

	public EventCenter(int eventCode) {
		this(eventCode, null);
	}

	public EventCenter(int eventCode, T data) {
		this.eventCode = eventCode;
		this.data = data;
	}

	public int getEventCode() {
		return eventCode;
	}


	public T getData() {
		return data;
	}
}
