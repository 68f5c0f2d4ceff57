/*
 * Records mail conversations for each account and reads back the newest one with a given contact.
 * saveChatsFromMessage splits a message's To, CC and BCC lists and saves one MailChatMainBean per
 * address. findChatMessage joins those rows to the stored messages, rebuilds the most recent
 * MailMessage and pairs it with a LinkUser. Both methods reach the database through
 * MyApplication's per-email DbUtils, so the email passed decides which account's rows are written
 * or read. The only state held here is the lazily created shared instance.
 */
package com.fendanix.hiibook.controller;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailChatMainBean;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;

public class MailChatController {

	private static MailChatController instance;

	private MailChatController() {

	}

	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static MailChatController getInstance() {

		if (instance == null) {
			instance = new MailChatController();
		}
		return instance;
	}

	/**
	 * Stores mailChat in the database of the given account; xUtils saveBindingId also writes the
	 * generated id back into the bean.
	 */
	public void saveBinding(MailChatMainBean mailChat, String email)
			throws DbException {

		MyApplication.getInstance().getDbUtilsByEmail(email)
				.saveBindingId(mailChat);
	}

	/**
	 * A null msg does nothing; a DbException from any save propagates, and rows saved before it
	 * stay stored.
	 */
	public void saveChatsFromMessage(MailMessage msg) throws DbException {

		if (msg != null) {

			DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(
					msg.getEmail());
			// This enables the transaction xUtils wraps around each single operation on this
			// shared DbUtils, so every saveOrUpdate below commits on its own rather than as one
			// batch.
			du.configAllowTransaction(true);

			String userEmail = msg.getEmail();
			// The fallback affects only the sender comparison below, because the DbUtils above was
			// already chosen from the raw msg email.
			if (TextUtils.isEmpty(userEmail)) {
				userEmail = MyApplication.getInstance().getCurrentUser()
						.getEmail();
			}

			long mailId = msg.getId();
			String sender = msg.getSender();
			String[] receivers;
			// 收件人、抄送、密送各自生成一条会话记录
			String sourceEmailReceiver = msg.getSourceEmailReceiver();
			// The split does not trim, so "a@x, b@y" gives "a@x" and " b@y" with a leading space,
			// and that text is stored as the receiver.
			if (!TextUtils.isEmpty(sourceEmailReceiver)) {
				receivers = sourceEmailReceiver.split(",");

				for (int i = 0; i < receivers.length; i++) {

					MailChatMainBean mChat = new MailChatMainBean();
					mChat.setReciver(receivers[i]);
					mChat.setSender(sender);
					// emailKey holds the other party: each receiver when the user sent the mail,
					// otherwise the sender; sender must be non-null because equals is called on
					// it.
					if (sender.equals(userEmail)) {
						mChat.setEmailKey(mChat.getReciver());
					} else {
						mChat.setEmailKey(mChat.getSender());
					}
					mChat.setMailId(mailId);
					mChat.setTime(msg.getTime());
					mChat.setFolderId(msg.getFolderId());

					// Called after the other setters so the key is generated from the fields
					// already filled in.
					mChat.setPersonKey(mChat.generatePersonKey());
					du.saveOrUpdate(mChat);
				}
			}

			// CC addresses get the same per-address rows as the To list.
			sourceEmailReceiver = msg.getSourceEmailReceiverCC();
			if (!TextUtils.isEmpty(sourceEmailReceiver)) {
				receivers = sourceEmailReceiver.split(",");

				for (int i = 0; i < receivers.length; i++) {

					MailChatMainBean mChat = new MailChatMainBean();
					mChat.setReciver(receivers[i]);
					mChat.setSender(sender);
					if (sender.equals(userEmail)) {
						mChat.setEmailKey(mChat.getReciver());
					} else {
						mChat.setEmailKey(mChat.getSender());
					}
					mChat.setMailId(mailId);
					mChat.setTime(msg.getTime());
					mChat.setFolderId(msg.getFolderId());
					mChat.setPersonKey(mChat.generatePersonKey());
					du.saveOrUpdate(mChat);
				}
			}

			// BCC addresses are handled in the same way.
			sourceEmailReceiver = msg.getSourceEmailReceiverBC();
			if (!TextUtils.isEmpty(sourceEmailReceiver)) {
				receivers = sourceEmailReceiver.split(",");

				for (int i = 0; i < receivers.length; i++) {

					MailChatMainBean mChat = new MailChatMainBean();
					mChat.setReciver(receivers[i]);
					mChat.setSender(sender);
					if (sender.equals(userEmail)) {
						mChat.setEmailKey(mChat.getReciver());
					} else {
						mChat.setEmailKey(mChat.getSender());
					}
					mChat.setMailId(mailId);
					mChat.setTime(msg.getTime());
					mChat.setFolderId(msg.getFolderId());
					mChat.setPersonKey(mChat.generatePersonKey());
					du.saveOrUpdate(mChat);
				}
			}
		}

	}

	/**
	 * 
	 * @param contactEmail
	 *            联系人邮箱
	 * @param mainEmail
	 *            主机邮箱
	 * @return 返回与改联系人最新进行的会话
	 */
	public MailUserMessage findChatMessage(String contactEmail,int folderId,
			String mainEmail) {

		// Picks the newest chat row (by chat time, limit 1) where the contact is sender or
		// receiver and the message is in folder -101 or the given folder; the WHERE on
		// msg.folderId discards chat rows with no matching message, so the left join behaves like
		// an inner join. LIKE without wildcards still treats "_" as any single character and
		// ignores ASCII case.
		String sql = "select msg.* from com_fendanix_hiibook_entitys_MailChatMainBean mcmb "
				+ "left join com_fendanix_hiibook_entitys_MailMessage msg "
				+ " on (msg.id =mcmb.mailId)  "
				+ " where (mcmb.sender like ?"
				+ " or mcmb.reciver like ?"
				+ ") and  "
				+" (msg.folderId = -101 or msg.folderId = "
				+folderId
				+")"
				+ " order by mcmb.time desc limit 1";
		
		// When the contact is the account itself, both sender and receiver must match, which
		// selects mail sent to oneself; mainEmail must be non-null here.
		if(mainEmail.contentEquals(contactEmail)){
			sql = "select msg.* from com_fendanix_hiibook_entitys_MailChatMainBean mcmb "
					+ "left join com_fendanix_hiibook_entitys_MailMessage msg "
					+ " on (msg.id =mcmb.mailId)  "
					+ " where (mcmb.sender like ?"
					+ " and mcmb.reciver like ?"
					+ ") and  "
					+" (msg.folderId = -101 or msg.folderId = "
					+folderId
					+")"
					+ " order by mcmb.time desc limit 1";
		}

		DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(mainEmail);
		try {
			// Both placeholders are bound to contactEmail.
			DbModel model = du.findDbModelFirst(new SqlInfo(sql, contactEmail,
					contactEmail));

			if (model != null) {
				MailMessage message = new MailMessage();
				message.setId(model.getLong("id"));
				message.setDelete(model.getBoolean("isDelete"));
				message.setEmail(model.getString("email"));
				message.setFolder(model.getString("folder"));
				message.setPreviewContent(model.getString("previewContent"));
				message.setFullDownload(model.getBoolean("isFullDownload"));
				message.setTitle(model.getString("title"));
				message.setSender(model.getString("sender"));
				message.setToPerson(model.getString("toPerson"));

				message.setReadState(model.getInt("readState"));
				message.setStatus(model.getInt("status"));
				message.setTime(model.getLong("time"));
				message.setMail(model.getBoolean("isMail"));
				message.setUuid(model.getString("uuid"));
				message.setEmail_id(model.getLong("Email_id"));
				message.setHasAttach(model.getBoolean("hasAttach"));

				message.setReceiver(model.getString("receiver"));
				message.setContent(model.getString("content"));
				message.setUniqueTheme(model.getString("uniqueTheme"));
				message.setThemeUUid(model.getString("themeUUid"));
				message.setFolderId(model.getInt("folderId"));
				message.setAttachType(model.getInt("attachType"));
				message.setSourceEmailReceiver(model
						.getString("sourceEmailReceiver"));
				message.setSourceEmailReceiverBC(model
						.getString("sourceEmailReceiverBC"));
				message.setSourceEmailReceiverCC(model
						.getString("sourceEmailReceiverCC"));

				// Without a stored contact, a LinkUser carrying only the email is used, so the
				// result always has a user.
				LinkUser linkUser = PersonController.getInstance(
						MyApplication.getInstance()).getLinkUserFromAccount(
						contactEmail, mainEmail);

				if (null == linkUser) {
					linkUser = new LinkUser();
					linkUser.setEmail(contactEmail);
				}

				MailUserMessage userMessage = new MailUserMessage();
				userMessage.setMailMessage(message);
				userMessage.setUser(linkUser);
				return userMessage;
			}

		} catch (DbException e) {

			// A database error is printed and ends in null, the same result as finding no match.
			e.printStackTrace();
		}

		return null;

	}

}
