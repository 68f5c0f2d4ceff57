/*
 * Changes and queries locally stored mail for one account: setting the star flag on a message and
 * listing starred mail along with each sender's contact details. Both methods resolve their
 * DbUtils through MyApplication.getDbUtilsByEmail, so the email argument selects the account's
 * database. Failures come back as a false result or as a shorter list, never as thrown exceptions.
 */
package com.fendanix.hiibook.controller;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.DbTableName;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地邮件消息操作器
 */
public class MailLocalMsgOperateController {

	private static MailLocalMsgOperateController instance = null;

	private MailLocalMsgOperateController() {

	}

	/**
	 * Synchronized, so concurrent first calls still end up sharing a single instance.
	 */
	public static synchronized MailLocalMsgOperateController getInstance() {

		if (null == instance) {
			instance = new MailLocalMsgOperateController();
		}
		return instance;
	}

	/**
	 * 更新邮件的批注标记
	 */
	public boolean updateStarFlag(String email, long msgId, boolean flagStar) {

		DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(email);
		boolean result = true;

		// With flagStar true and msgId 42, this builds "update <table>  set flagStar=1 where id
		// ='42'".
		String sql = "update " + DbTableName.MAIL_MESSAGE + "  set flagStar="
				+ (flagStar ? 1 : 0) + " where id ='" + msgId + "'";
		try {
			// xUtils execNonQuery returns no row count, so result stays true even when no message
			// has that id.
			du.execNonQuery(sql);

		} catch (DbException e) {

			e.printStackTrace();
			result = false;

		}

		return result;
	}

	/**
	 * 筛选某个邮箱中有批注标记的邮件以及邮件联系人
	 */
	public List<MailUserMessage> findStarredMessages(String email) {

		List<MailUserMessage> list = new ArrayList<>();

		DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(email);

		try {

			// Selects every row with flagStar = 1 and isMail = 1 in this database, without an
			// ORDER BY, and adds the sender's contact columns; those columns are null when no
			// LinkUser has that email. A sender email shared by several LinkUser rows makes the
			// message appear once per row.
			List<DbModel> models = du
					.findDbModelAll(new SqlInfo(
							" select  msg.*,user.markName,user.userName,user.comments,user.phoneType,user.portraitPath  from "
									+ "com_fendanix_hiibook_entitys_MailMessage"
									+ "    msg"
									+ " left join "
									+ "com_fendanix_hiibook_entitys_LinkUser"
									+ " user on msg.sender = user.email"
									+ "    where  flagStar = 1 and msg.isMail=1"));

			if (null != models) {

				for (DbModel dbModel : models) {

					MailUserMessage message = new MailUserMessage();
					MailMessage msg = new MailMessage();

					msg.setId(dbModel.getLong("id"));
					msg.setDelete(dbModel.getBoolean("isDelete"));
					msg.setEmail(dbModel.getString("email"));
					msg.setFolder(dbModel.getString("folder"));
					msg.setPreviewContent(dbModel.getString("previewContent"));
					msg.setFullDownload(dbModel.getBoolean("isFullDownload"));
					msg.setTitle(dbModel.getString("title"));
					msg.setSender(dbModel.getString("sender"));
					msg.setReadState(dbModel.getInt("readState"));
					msg.setStatus(dbModel.getInt("status"));
					msg.setTime(dbModel.getLong("time"));
					msg.setUuid(dbModel.getString("uuid"));
					msg.setEmail_id(dbModel.getLong("Email_id"));
					msg.setHasAttach(dbModel.getBoolean("hasAttach"));
					msg.setReceiver(dbModel.getString("receiver"));
					msg.setReceiverb(dbModel.getString("receiverb"));
					msg.setContent(dbModel.getString("content"));
					msg.setUniqueTheme(dbModel.getString("uniqueTheme"));
					msg.setThemeUUid(dbModel.getString("themeUUid"));
					msg.setMail(dbModel.getBoolean("isMail"));
					msg.setToPerson(dbModel.getString("toPerson"));
					msg.setFolderId(dbModel.getInt("folderId"));
					msg.setAttachType(dbModel.getInt("attachType"));
					msg.setFlagStar(dbModel.getInt("flagStar"));
					msg.setSourceEmailReceiver(dbModel
							.getString("sourceEmailReceiver"));
					msg.setSourceEmailReceiverBC(dbModel
							.getString("sourceEmailReceiverBC"));
					msg.setSourceEmailReceiverCC(dbModel
							.getString("sourceEmailReceiverCC"));

					message.setMailMessage(msg);
					// 附件
					if (!msg.isMail()&&msg.isHasAttach()) {
						List<MailAttachment> attachs = du.findAll(Selector
								.from(MailAttachment.class)
								.where("emailId", "=", msg.getId()));
						message.setAttachs(attachs);
					}

					LinkUser linkUser = new LinkUser();

					linkUser.setUserName(dbModel.getString("userName"));
					linkUser.setMarkName(dbModel.getString("markName"));
					// A null sender throws NullPointerException here, which the generic catch
					// below absorbs, ending the loop.
					linkUser.setEmail(dbModel.getString("sender").trim());
					linkUser.setComments(dbModel.getString("comments"));
					linkUser.setPortraitPath(dbModel.getString("portraitPath"));

					message.setUser(linkUser);

					list.add(message);
				}

			}

		} catch (DbException e) {

			// After any exception the loop stops and the messages built so far are returned.
			e.printStackTrace();

		} catch (Exception e) {

		}

		// The result is never null; it is empty when nothing matched or the query failed.
		return list;

	}

}
