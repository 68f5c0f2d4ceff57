/*
 * Handles a broadcast that carries a mail message and its linked user. The user is saved only when
 * no stored LinkUser has the same email. The message is then saved and re-broadcast with action
 * "com.way.messageMail" only if MessageLocalController reports its uuid and email as new;
 * otherwise it is just logged. A DbException is caught and printed, so a failing lookup or save
 * ends handling and nothing is forwarded.
 */
package com.fendanix.hiibook.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.MessageLocalController;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.utils.Log;

public class NewEmailReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MailMessage msg = (MailMessage) intent
				.getSerializableExtra("MailMsg");
		LinkUser linkUser = (LinkUser) intent
				.getSerializableExtra("linkUser");
		try {
			// The linked user is optional; without it, handling goes straight to the message.
			if(linkUser!=null){
				LinkUser temp = ((MyApplication) context.getApplicationContext())
						.getCurrentDbUtils().findFirst(
								Selector.from(LinkUser.class).where("email",
										"=", linkUser.getEmail()));
				// Dedupes by email: a user whose email is already stored is not saved again.
				if(temp==null){
					((MyApplication) context.getApplicationContext())
					.getCurrentDbUtils().saveBindingId(linkUser);
				}
			}
			if (msg == null) {
				Log.info("NewEmailReceiver", "新邮件 msg is null");
			} else {
				// A message that is not new by uuid and email is only logged; it is neither saved
				// nor forwarded.
				if (!MessageLocalController.getInstance(
						context.getApplicationContext()).isNewEmailUuid(msg.getUuid(), msg.getEmail())) {
					Log.info("NewEmailReceiver", "邮件存在" + msg.getUuid() + " "
							+ msg.getTitle());
				} else {
					((MyApplication) context.getApplicationContext())
							.getCurrentDbUtils().saveBindingId(msg);
					Intent intentSend = new Intent();
					intentSend.setAction("com.way.messageMail");
					intentSend.putExtra("message", msg);
					// Carries the received linkUser, which may be null.
					intentSend.putExtra("email_userlink", linkUser);
					context.sendBroadcast(intentSend);
				}
			}
		} catch (DbException e) {
			// Reached when the user lookup or either save fails; no broadcast is sent after such a
			// failure.
			e.printStackTrace();
		}
	}

}
