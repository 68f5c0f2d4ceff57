/*
 * Carries the network state code as a public int field.
 */
package com.fendanix.hiibook.events;

/**
 * 网络状态变化事件：netState 0 在线，1 离线
 */
public class NetWorkChangeEvent {

	public int netState;

	public NetWorkChangeEvent(int netState) {
		this.netState = netState;
	}
}
