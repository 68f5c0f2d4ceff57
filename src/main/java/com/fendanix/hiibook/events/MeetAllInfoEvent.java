/*
 * Event requesting (0) or refreshing (1) all meeting info; the no-argument constructor passes
 * ACTION_REQUEST_ALLMEETINFO.
 */
package com.fendanix.hiibook.events;

/**
 * Meeting所有数据事件的刷新
 * 
 *
 */
public class MeetAllInfoEvent {

	public static final int ACTION_REQUEST_ALLMEETINFO = 0;//请求会议所有信息
	public static final int ACTION_REFRESH_ALLMEETINFO = 1;//刷新会议所有的楼信息

	public int action = ACTION_REQUEST_ALLMEETINFO;

	public MeetAllInfoEvent() {
		this(ACTION_REQUEST_ALLMEETINFO);
	}

	public MeetAllInfoEvent(int actino) {
		this.action = actino;

	}
}
