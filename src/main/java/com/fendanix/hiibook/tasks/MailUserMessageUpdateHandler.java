/*
 * Updates a stored mail in the database picked by its email and, when the mail has attachments,
 * replaces its attachment rows. Messages with an empty email are skipped. DbException is printed
 * and swallowed.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.events.EmailAttachDownloadEvent;
import com.fendanix.hiibook.model.MailUserMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MailUserMessageUpdateHandler implements BaseHandler {

	private Context context;
	private MailUserMessage mailUserMessage;

	public MailUserMessageUpdateHandler(Context context,
			MailUserMessage mailUserMessage) {
		this.context = context;
		this.mailUserMessage = mailUserMessage;
	}

	@Override
	public void execute() {
		if (mailUserMessage != null) {
			try {
				MailMessage mailMessage = mailUserMessage.getMailMessage();
				if (!TextUtils.isEmpty(mailMessage.getEmail())) {
					DbUtils dbUtils = MyApplication
							.getInstance()
							.getDbUtilsByEmail(
									mailMessage.getEmail());
					dbUtils.configAllowTransaction(true);
					dbUtils.saveOrUpdate(mailMessage);
					if (mailMessage.isHasAttach()) {
						// Old attachment rows for this message id are deleted before the new ones
						// are saved, so a null or empty list leaves the message with none. A
						// message without the attachment flag keeps its stored rows.
						dbUtils.delete(
								MailAttachment.class,
								WhereBuilder.b("emailId", "=",
										mailMessage.getId()));
						List<MailAttachment> attachments = mailUserMessage
								.getAttachs();
						if (attachments != null && attachments.size() > 0) {
							for (int i = 0; i < attachments.size(); i++) {
								MailAttachment sourceAttach = attachments
										.get(i);
								sourceAttach.setEmailId(mailMessage.getId());
							}
							dbUtils.saveAll(attachments);
							// Only the first attachment is carried in the event.
							EventBus.getDefault().post(
									new EmailAttachDownloadEvent(EmailAttachDownloadEvent.type_attach_updateINfo, attachments
											.get(0)));
						}
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
