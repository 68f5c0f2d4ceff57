/*
 * Saves or removes one mail message in the current user's database and announces the change on
 * EventBus. A message flagged for deletion is deleted by id and posted with the delete action.
 * Otherwise it is stored with folder id -102 and announced only when it has a positive id after
 * the save. DbException is printed and swallowed, and a null wrapper does nothing.
 */
package com.fendanix.hiibook.tasks;

import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.events.MailDraftEvent;
import com.fendanix.hiibook.model.MailUserMessage;

import de.greenrobot.event.EventBus;

public class DraftMailHandler implements BaseHandler {

	private MailUserMessage mailUserMessage;

	public DraftMailHandler(MailUserMessage mailUserMessage) {
		this.mailUserMessage = mailUserMessage;
	}

	@Override
	public void execute() {
		if (mailUserMessage != null) {
			try {
				if (mailUserMessage.getMailMessage().isDelete()) {
					MyApplication
							.getInstance()
							.getCurrentDbUtils()
							.deleteById(MailMessage.class,
									mailUserMessage.getMailMessage().getId());
					EventBus.getDefault().post(
							new MailDraftEvent(mailUserMessage.getMailMessage(), MailDraftEvent.action_delete));
				}else {
					mailUserMessage.getMailMessage().setFolderId(-102);
					MyApplication.getInstance().getCurrentDbUtils().saveOrUpdate(mailUserMessage.getMailMessage());
					if (mailUserMessage.getMailMessage().getId()>0) {
						EventBus.getDefault().post(
								new MailDraftEvent(mailUserMessage.getMailMessage()));
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

}
