/*
 * Pairs a contact with a mail message holder for one mail-list entry. It also carries an unread
 * count, which starts at 0, and a "to" flag, which starts as true. It is a plain mutable bean, and
 * its setters accept any value, including null.
 */
package com.fendanix.hiibook.entitys;

import com.fendanix.hiibook.email.activity.MessageInfoHolder;

public class MailListMessage {
	private LinkUser user;
	private MessageInfoHolder messageInfoHolder;
	private int unReadMessage = 0;
	private boolean to = true;

	public LinkUser getUser() {
		return user;
	}

	public void setUser(LinkUser user) {
		this.user = user;
	}

	public MessageInfoHolder getMessageInfoHolder() {
		return messageInfoHolder;
	}

	public void setMessageInfoHolder(MessageInfoHolder messageInfoHolder) {
		this.messageInfoHolder = messageInfoHolder;
	}

	public int getUnReadMessage() {
		return unReadMessage;
	}

	public void setUnReadMessage(int unReadMessage) {
		this.unReadMessage = unReadMessage;
	}

	public boolean isTo() {
		return to;
	}

	public void setTo(boolean to) {
		this.to = to;
	}
}
