/*
 * Event carrying the UserLocal involved in a server login.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.UserLocal;

public class LoginServerEvent {

	public UserLocal userLocal;

	public LoginServerEvent(UserLocal userLocal) {
		this.userLocal = userLocal;
	}

}
