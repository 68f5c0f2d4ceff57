/*
 * Finds the mail an attachment belongs to and opens it. doInBackground loads the message and
 * records in mode whether it opens as a chat or in the details screen, and for details it also
 * loads the user message that screen needs. onPostExecute reads those fields to build the intent.
 * When the result is false, it shows a toast saying the mail may have been deleted.
 */
package com.fendanix.hiibook.tasks.UItask;

import android.content.Context;

import com.fsck.k9.Account;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.MaildetailsActivity;
import com.fendanix.hiibook.controller.MailSendController;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.tasks.async.SafeTask;
import com.fendanix.hiibook.utils.ToastUtil;

public class SeeMailAttachTask extends SafeTask<MailAttachment, Integer, Boolean>{
	
	private final int chattingMode=0;
	private final int detailsMode=1;
	private Context context;
	private int mode=chattingMode;
	private MailMessage mailMessage;
	private MailUserMessage userMessage;
	
	public SeeMailAttachTask(Context context){
		this.context=context;
	}

	@Override
	protected Boolean doInBackground(MailAttachment... params)
			throws Exception {
		MailAttachment ma=params[0];
		// A null attachment, a missing row, a record that is not mail, or no current account all
		// end as false.
		if(ma==null){
			return false;
		}
		try {
			DbUtils db=MyApplication.getInstance().getCurrentDbUtils();
			Account currentAccount=MyApplication.getInstance().getCurrentAccount();
			mailMessage=db.findById(MailMessage.class, ma.getEmailId());
			if(mailMessage==null||!mailMessage.isMail()||currentAccount==null){
				return false;
			}
			
			// Inbox messages, matched by folder name, and outbox messages, matched by folder id,
			// open as a chat. Any other folder opens the details screen, which needs the loaded
			// user message.
			if(currentAccount.getInboxFolderName().contentEquals(mailMessage.getFolder())||mailMessage.getFolderId()==MailSendController.OUTBOX_FOLDER_ID){
				mode=chattingMode;
			}else{
				mode=detailsMode;
				userMessage=MessageLocalController.getInstance(MyApplication.getInstance()).loadMailUserMessage(mailMessage);
				if(userMessage==null){
					return false;
				}
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return true;
		
	}

	@Override
	protected void onPostExecute(Boolean result, Exception e) throws Exception {
		super.onPostExecute(result, e);
		if(result){
			Account currentAccount=MyApplication.getInstance().getCurrentAccount();
			if(mode==chattingMode){
				// For mail the current account sent, the chat partner is the recipient; otherwise
				// it is the sender.
				if(mailMessage.getSender().contentEquals(currentAccount.getEmail())){
					context.startActivity(MailChattingActivity.getStartIntent(context, currentAccount, mailMessage.getToPerson(), mailMessage.getId()));
				}else{
					context.startActivity(MailChattingActivity.getStartIntent(context, currentAccount, mailMessage.getSender(), mailMessage.getId()));
				}
			}else{
				context.startActivity(MaildetailsActivity.buildIntent(context, currentAccount, mailMessage.getSender(), userMessage, true));
			}
		}else{
			ToastUtil.showShortToast(context, "邮件可能已删除");
		}
	}
	
}
