package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.MailAttachment;

/**
 * A tap on an attachment of a mail being written (SendMailAttachListAdapter). The adapter calls
 * onAttachClick; screens override it or onAttachSelected, the name it hands on to.
 */
public interface IMailSelAttachListener {

	default void onAttachClick(MailAttachment attachment, int index) {
		onAttachSelected(attachment, index);
	}

	default void onAttachSelected(MailAttachment attachment, int index) {
	}
}
