package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.MailAttachment;

/**
 * A tap on an attachment of a mail being written (SendMailAttachListAdapter).
 */
public interface IMailSelAttachListener {

	void onAttachSelected(MailAttachment attachment, int index);
}
