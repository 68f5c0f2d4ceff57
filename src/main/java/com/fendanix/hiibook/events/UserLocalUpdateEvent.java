/*
 * Carries the updated record of the current user as a public field.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.UserLocal;

/**
 * 当前用户信息更新事件
 */
public class UserLocalUpdateEvent {

	public UserLocal userLocal;

	public UserLocalUpdateEvent(UserLocal userLocal) {
		this.userLocal = userLocal;
	}
}
