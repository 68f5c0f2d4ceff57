/*
 * Event carrying an updated LinkUser and an action code. The one-argument constructor passes
 * LINKUSER_UPDATE_MODIFY (0); LINKUSER_UPDATE_ADD is 1.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.LinkUser;

/**
 * 联系人更新事件,全部是发送当前的联系人
 * 
 *
 */
public class LinkUserLocalUpdateEvent {

	public LinkUser linkUser;

	public static final int LINKUSER_UPDATE_MODIFY = 0;
	public static final int LINKUSER_UPDATE_ADD = 1;
	public int action = LINKUSER_UPDATE_MODIFY;

	public LinkUserLocalUpdateEvent(LinkUser user, int action_type) {
		action = action_type;
		linkUser = user;
	}

	public LinkUserLocalUpdateEvent(LinkUser user) {
		this(user, LINKUSER_UPDATE_MODIFY);
	}
}
