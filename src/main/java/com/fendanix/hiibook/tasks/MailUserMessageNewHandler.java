/*
 * Stores a newly arrived mail and its related rows in the database picked by the mail's email. The
 * steps run in order: bind the message to a theme, insert it, save its attachments, save chat
 * entries, post NewMailMsgEvent, then store its receiver lists. A DbException at any step is
 * printed and skips every later step, so a failed attachment save also suppresses the event.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.MailChatController;
import com.fendanix.hiibook.controller.MailThemeController;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailReciverBean;
import com.fendanix.hiibook.events.NewMailMsgEvent;
import com.fendanix.hiibook.model.MailUserMessage;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MailUserMessageNewHandler implements BaseHandler {
	private Context context;
	private MailUserMessage mailUserMessage;

	public MailUserMessageNewHandler(Context context,
			MailUserMessage mailUserMessage) {
		this.context = context;
		this.mailUserMessage = mailUserMessage;
	}

	@Override
	public void execute() {
		if (mailUserMessage != null) {
			try {
				MailMessage mailMessage = mailUserMessage.getMailMessage();
				MailThemeController.getInstance(context)
						.bindThemeFromMessage(mailMessage);
				DbUtils dbUtils = MyApplication
						.getInstance()
						.getDbUtilsByEmail(
								mailMessage.getEmail()
										);
				// saveBindingId inserts the message and writes the generated id back into it. The
				// attachment rows and the receiver row below depend on that id.
				dbUtils.saveBindingId(mailMessage);
				if (mailMessage.isHasAttach()) {
					List<MailAttachment> attachments = mailUserMessage
							.getAttachs();
					if (attachments != null && attachments.size() > 0) {
						for (int i = 0; i < attachments.size(); i++) {
							MailAttachment sourceAttach = attachments.get(i);
							sourceAttach.setEmailId(mailMessage.getId());
						}
						dbUtils.saveAll(attachments);
					}
				}
				MailChatController.getInstance()
						.saveChatsFromMessage(mailMessage);
				EventBus.getDefault().post(
						new NewMailMsgEvent(mailMessage, 0));
				
				
				// The receiver, CC and BC values are kept in a separate row keyed by the message's
				// local id.
				MailReciverBean reciverBean = new MailReciverBean();
				reciverBean.setMailMsgLocalId(mailMessage.getId());
				reciverBean.setReciver(mailMessage.getSourceEmailReceiver());
				reciverBean.setReciverCC(mailMessage.getSourceEmailReceiverCC());
				reciverBean.setReciverBC(mailMessage.getSourceEmailReceiverBC());
				dbUtils.save(reciverBean);

			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
