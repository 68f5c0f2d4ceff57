/*
 * Event fired when a mail selection is done. It carries the list type, the MailAction to apply,
 * the user, and the selected messages keyed by string. The map is stored as passed, not copied, so
 * later changes to it by the sender are seen by receivers.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.enums.MailAction;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.HashMap;

/**
 * 邮件选择事件被触发
 * 
 *
 */
public class MailMsgSelDoneEvent {

	public UserLocal userLocal;

	public MailAction mailAction;

	public int listType;

	public HashMap<String, MailUserMessage> data;

	public MailMsgSelDoneEvent(int listType, MailAction action,
			UserLocal userLocal,
			HashMap<String, MailUserMessage> userMessageMap) {
		this.listType = listType;
		this.mailAction = action;
		this.userLocal = userLocal;
		this.data = userMessageMap;
	}

}
