/*
 * Event asking to refresh (0) or dismiss (1) the home-page advert; the constructor always sets the
 * action.
 */
package com.fendanix.hiibook.events;

/**
 * 点击事件，关闭广告或者打开首页广告。
 * 
 *
 */
public class MainAdvertEvent {

	public final static int ACTION_REFRESH = 0; //刷新广告
	public final static int ACTION_DISMISS = 1; //删除广告

	public int action = ACTION_DISMISS;

	public MainAdvertEvent(int action) {
		this.action = action;
	}

}
