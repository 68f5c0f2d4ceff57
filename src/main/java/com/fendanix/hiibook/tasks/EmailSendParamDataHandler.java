/*
 * Sends a mail described by an EmailSendParamData through MailSendController. If the data carries
 * no ready MailUserMessage, one is built from its account, to address, subject, content and
 * attachments, with two empty strings for the remaining arguments. The message is then sent with
 * the account, the current user and the extra obj from the same data.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.model.netclient.res.EmailSendParamData;

public class EmailSendParamDataHandler implements BaseHandler {

	private EmailSendParamData emailSendParamData;
	private Context context;

	public EmailSendParamDataHandler(EmailSendParamData emailSendParamData,
			Context context) {
		this.context = context;
		this.emailSendParamData = emailSendParamData;
	}

	@Override
	public void execute() {
		if (emailSendParamData != null) {
			MailUserMessage messages = emailSendParamData.getMailUserMessage();
			if (messages == null) {
				messages = MailSendController.getInstance(context)
						.createMailUserMessage(
								emailSendParamData.getAccount(),
								emailSendParamData.getTo(), "", "",
								emailSendParamData.getSubject(),
								emailSendParamData.getContent(),
								emailSendParamData.getAttachs());
			}

			MailSendController.getInstance(context).sendMailUserMessage(
					emailSendParamData.getAccount(),
					emailSendParamData.getCurrentUser(), messages,
					emailSendParamData.getObj());

		}
	}

}
