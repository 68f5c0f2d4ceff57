/*
 * Upgrades the app's SQLite databases through xUtils DbUtils in three ways: it adds columns with
 * ALTER TABLE for each schema version, copies rows from the shared database into each logged-in
 * user's database, and rewrites theme UUIDs. upgradeTables sets the application's mail-syncing
 * flag when it runs the version 10 step. migrateDatabaseTo10 runs only while that flag is set, and
 * it clears the flag first. The static needUpdate860Msg flag gates fixThemeUuids in the same way.
 * The add...Column methods check that a table exists before altering it, and they print any
 * DbException instead of throwing it.
 */
package com.fendanix.hiibook.utils.db;

import android.text.TextUtils;

import com.fsck.k9.Account;
import com.fsck.k9.mail.MessagingException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.DbTableName;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.ContactsController;
import com.fendanix.hiibook.controller.MailChatController;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.EmailRemberBean;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.TopSetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.netclient.bodys.DraftMeet;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single lazily created instance that keeps no per-call state of its own, so every method works
 * only on the DbUtils it is given or on those MyApplication returns.
 */
public class DatabaseUpateManager {

	private static final String TAG = "DatabaseUpateManager";
	private static DatabaseUpateManager instance;

	private DatabaseUpateManager() {

	}

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static DatabaseUpateManager getInstance() {
		if (instance == null) {
			instance = new DatabaseUpateManager();
		}
		return instance;

	}

	/**
	 * Copies shared data into each logged-in user's database: remembered passwords, mail messages
	 * with their receiver fields, attachments, themes and in-link contacts. Each kind of data has
	 * its own try, so a DbException while copying one kind is logged and the next kind is still
	 * copied for the same user.
	 */
	public void migrateDatabaseTo10() {
		if (!MyApplication.getInstance().isMailSyncing()) {
			Log.info(TAG, "neet not  Update datbase to 10");
			return;
		}
		// The flag is cleared before any copying, so a later call returns at once even if this run
		// hits errors.
		MyApplication.getInstance().setMailSyncing(false);
		Log.info(TAG, "start Update datbase to 10");
		// 转移公共表到每个登录用户的数据库
		List<UserLocal> users = CommonDbController.getInstance()
				.getLoggedInUsers();
		if (users != null) {

			// appUtils is the shared database that every section below reads from; userUtils,
			// fetched per user, receives the copies.
			DbUtils appUtils = MyApplication.getInstance().getCommonDbUtils();

			for (int i = 0; i < users.size(); i++) {
				String email = users.get(i).getEmail();
				MyApplication.getInstance().createTables(users.get(i));
				DbUtils userUtils = MyApplication.getInstance().getDbUtilsByUser(
						users.get(i));
				// com_fendanix_hiibook_entitys_EmailRemberBean 邮件记住密码
				try {
					// This query has no per-user filter, so the same remembered-password rows go
					// into each logged-in user's database; saveOrUpdateAll lets a second write of
					// the same row replace it.
					List<EmailRemberBean> rembers = appUtils
							.findAll(Selector.from(EmailRemberBean.class));
					if (rembers != null) {
						userUtils.saveOrUpdateAll(rembers);
					}
				} catch (DbException e) {
					Log.error(TAG, "database error", e);
				}

				// 移动邮件
				try {
					// queryMailMessages reads every message in the shared table, not only this
					// user's, with the receiver fields taken from the joined receiver table.
					List<MailMessage> mailMessages = queryMailMessages(appUtils);
					if (mailMessages != null) {
						Log.info(TAG, " datbase move mailmessage success");
						userUtils.saveAll(mailMessages);
						for (int m = 0; m < mailMessages.size(); m++) {
							MailChatController.getInstance().saveChatsFromMessage(
									mailMessages.get(m));
						}
						// Attachments sit inside this branch, so they are copied only when the
						// message query returned a list.
						List<MailAttachment> mailAttachments = appUtils
								.findAll(Selector.from(MailAttachment.class).where(
										"email", "=", email));
						if (mailAttachments != null) {
							userUtils.saveAll(mailAttachments);
							Log.info(TAG, " datbase move mailAttachments success");
						}
					}
				} catch (DbException e) {
					Log.error(TAG, "database error", e);
				}

				// MailTheme
				try {
					List<MailThemeBean> themes = appUtils.findAll(Selector.from(
							MailThemeBean.class).where("hostEmail", "=", email));
					if (themes != null) {
						userUtils.saveAll(themes);
						Log.info(TAG, " datbase move MailThemeBean success");
					}
				} catch (DbException e) {
					Log.error(TAG, "database error", e);
				}

				// 移动LinkUser
				try {
					// Only contacts with isInLink = 1 are moved. Each becomes a ContactsInfo in
					// group "0", saved for this user, and the LinkUser row itself is also saved
					// into the user's database.
					List<LinkUser> linkUsers = appUtils.findAll(Selector.from(
							LinkUser.class).where("isInLink", "=", 1));
					if (linkUsers != null) {
						for (int j = 0; j < linkUsers.size(); j++) {
							ContactsInfo contact = new ContactsInfo();
							contact.setEmail(linkUsers.get(j).getEmail());
							contact.setGroupCode("0");
							contact.setUserName(linkUsers.get(j)
									.getUserVirtualName());
							// The head icon prefers the thumbnail and falls back to the portrait
							// path when the thumbnail is null or empty; e.g. thumbnail "" and
							// portrait "p.jpg" gives "p.jpg".
							if (!TextUtils
									.isEmpty(linkUsers.get(j).getThumbnail())) {
								contact.setHeadIcon(linkUsers.get(j).getThumbnail());
							} else {
								contact.setHeadIcon(linkUsers.get(j)
										.getPortraitPath());
							}
							contact.setIsUpdate(1);
							ContactsController.getInstance().saveContact(contact,
									users.get(i).getEmail());
							// saveOrUpdate lets a second run replace this LinkUser row instead of
							// adding another.
							userUtils.saveOrUpdate(linkUsers.get(j));
						}
						Log.info(TAG, "  datbase move LinkUser  success");
					}
				} catch (DbException e) {
					Log.error(TAG, "database error", e);
				}

			}
		}
		Log.info(TAG, " end datbase move  success");

	}

	// 邮件添加标旗
	public void addFlagStarColumn(DbUtils dbUtils) {
		try {
			// tableIsExist keeps the ALTER off databases that never created this table. Running it
			// on a table that already has the column makes SQLite reject it, and the DbException
			// is printed here.
			if (dbUtils.tableIsExist(MailMessage.class)) {
				dbUtils.execNonQuery("alter table " + DbTableName.MAIL_MESSAGE
						+ " add COLUMN flagStar integer DEFAULT 0");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as addFlagStarColumn: it adds openid to the user table with an empty-string
	 * default, so existing rows get a non-null value.
	 */
	public void addOpenidColumn(DbUtils dbUtils) {
		try {
			if (dbUtils.tableIsExist(UserLocal.class)) {
				dbUtils.execNonQuery("alter table " + DbTableName.USER_LOCAL
						+ " add COLUMN openid text DEFAULT ''");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void addTempAndDeleteColumns(DbUtils dbUtils) {
		// A failing ALTER on the MeetingLinkLocal table is printed, and the LinkUser column is
		// still added.
		try {
			if (dbUtils.tableIsExist(MeetingLinkLocal.class)) {
				execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingLinkLocal add COLUMN isTemp integer DEFAULT 0");
			}
			if (dbUtils.tableIsExist(LinkUser.class)) {
				execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_LinkUser  add COLUMN isUserDlete integer DEFAULT 0");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void addEnterpriseColumn(DbUtils dbUtils) {
		try {
			if (dbUtils.tableIsExist(UserLocal.class)) {
				dbUtils.execNonQuery("alter table  " + DbTableName.USER_LOCAL
						+ "   add COLUMN enterprise integer DEFAULT 0");
				// This debug line is written only when the table exists and the ALTER did not
				// throw.
				Log.debug(TAG, "9.3.0 update success");
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 添加修改会议权限的字段
	 */
	public void addMeetingPermissionColumns(DbUtils dbUtils) {
		// Each ALTER in this block goes through execAlter, so after a failing one the later columns
		// here are still added. The LinkUser column below has its own try and is still attempted.
		try {
			if (dbUtils.tableIsExist(MeetingLinkLocal.class)) {
				execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingLinkLocal add COLUMN themeImg text DEFAULT ''");
				execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingLinkLocal add COLUMN isRejectMessage integer DEFAULT 1");
			}

			if (dbUtils.tableIsExist(MeetingUserLocal.class)) {
				execAlter(dbUtils, "alter table "
						+ DbTableName.MEETING_USER_LOCAL
						+ " add COLUMN role text DEFAULT 'USER'");
				execAlter(dbUtils, "alter table "
						+ DbTableName.MEETING_USER_LOCAL
						+ " add COLUMN status_admin_permission integer DEFAULT 1");
				execAlter(dbUtils, "alter table "
						+ DbTableName.MEETING_USER_LOCAL
						+ " add COLUMN status_content_share integer DEFAULT 0");
				execAlter(dbUtils, "alter table "
						+ DbTableName.MEETING_USER_LOCAL
						+ " add COLUMN status_history_msg integer DEFAULT 0");
				execAlter(dbUtils, "alter table "
						+ DbTableName.MEETING_USER_LOCAL
						+ " add COLUMN status_add_delete_user integer DEFAULT 1");
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		try {
			if (dbUtils.tableIsExist(LinkUser.class)) {
				dbUtils.execNonQuery("alter table " + DbTableName.LINK_USER
						+ " add COLUMN isCheckedPermission integer DEFAULT 0");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * DatabaseUpdate.upgradeFrom sets this when it starts from versions 1 to 3, and fixThemeUuids
	 * clears it, so the UUID rewrite runs once per such upgrade.
	 */
	public static boolean needUpdate860Msg = false;

	/**
	 * 按主题名重新生成主题uuid
	 */
	public void fixThemeUuids() {
		if (!needUpdate860Msg) {
			Log.debug(TAG, "not need update 860 msg");
			return;
		}
		needUpdate860Msg = false;
		// One try covers all users, so a DbException in one user's database stops the rewrite for
		// the users after it, and the flag stays cleared.
		try {
			List<UserLocal> users = CommonDbController.getInstance()
					.getAllUsers();
			if (users == null)
				return;
			// Grouping by themeUUid gives one row per existing UUID, so each old UUID is
			// recomputed and rewritten at most once per user.
			String sql = "select thmeName, themeUUid from " + DbTableName.MAIL_THEME
					+ "  group by themeUUid";
			for (UserLocal user : users) {
				DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(
						user.getEmail());
				List<DbModel> dbModels = dbUtils.findDbModelAll(new SqlInfo(
						sql));
				if (dbModels == null)
					continue;
				for (DbModel dbModel : dbModels) {
					String name = dbModel.getString("thmeName");
					String uuidOld = dbModel.getString("themeUUid");
					String uuidNew = StringUtils.toThemeUuid(name);
					// Only UUIDs that differ from the one derived from the theme name are
					// rewritten. The theme table and the message table get the same old-to-new
					// mapping, so messages keep pointing at their theme.
					if (!uuidOld.contentEquals(uuidNew)) {
						String themeSql = "update " + DbTableName.MAIL_THEME
								+ " set themeUUid=? where  themeUUid=?";
						String messageSql = "update " + DbTableName.MAIL_MESSAGE
								+ " set themeUUid=? where  themeUUid=?";
						// The UUIDs are passed as bound arguments, not concatenated into the SQL
						// text.
						dbUtils.execNonQuery(new SqlInfo(themeSql, uuidNew, uuidOld));
						dbUtils.execNonQuery(new SqlInfo(messageSql, uuidNew, uuidOld));
					} 
				}
				
			}
			Log.debug(TAG, "update 860 msg success");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one ALTER statement of an upgrade. A failure, such as a column that already exists, is
	 * printed and the statements after it still run.
	 */
	private void execAlter(DbUtils dbUtils, String sql) {
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies every schema step above oldVersion, in order. The steps are cumulative: e.g.
	 * oldVersion 7 runs the blocks for versions 8, 9 and 10 and skips the rest.
	 */
	public void upgradeTables(DbUtils dbUtils, int oldVersion) {
		// A single try covers every version step. A failing ALTER statement is printed by
		// execAlter and the next one runs; any other DbException skips all remaining statements,
		// including those of later versions, and the success log is not written.
		try {

			if (oldVersion < 2) {
				Log.info(TAG, "update sqlite start  verson 2");
				// 新增密码字段
				if (dbUtils.tableIsExist(UserLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_UserLocal add COLUMN password text");
				}

				if (dbUtils.tableIsExist(LinkUser.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_LinkUser  add COLUMN password text");
				}
				if (dbUtils.tableIsExist(MeetingLinkLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingLinkLocal add COLUMN color text");
				}
				if (dbUtils.tableIsExist(MediaEmailLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MediaEmailLocal  add COLUMN size integer");
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MediaEmailLocal  add COLUMN isDeleted integer");
				}
			}
			if (oldVersion < 3) {
				Log.info(TAG, "update sqlite start  verson 3");
				if (dbUtils.tableIsExist(MeetingReplyLinkLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingReplyLinkLocal add COLUMN localMeetId integer");
				}
				if (dbUtils.tableIsExist(MeetingLinkLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingLinkLocal add COLUMN hostEmail text");
				}
				if (dbUtils.tableIsExist(MediaEmailLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MediaEmailLocal add COLUMN hostEmail text");
				}
				if (dbUtils.tableIsExist(MeetingAnnexsLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingAnnexsLocal add COLUMN hostEmail text");
				}
			}

			if (oldVersion < 4) {
				if (dbUtils.tableIsExist(UserLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_UserLocal add COLUMN token text");
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_UserLocal add COLUMN markName text");
				}

				if (dbUtils.tableIsExist(LinkUser.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_LinkUser  add COLUMN markName text");
				}

				if (dbUtils.tableIsExist(MailMessage.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_MailMessage add COLUMN attachType integer");
				}

				if (dbUtils.tableIsExist(MailAttachment.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_MailAttachment add COLUMN playTime integer");
				}
			}
			if (oldVersion < 5) {
				// link user 增加最后发布会议时间
				if (dbUtils.tableIsExist(LinkUser.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_LinkUser  add COLUMN lastSendTime integer");
				}
			}
			if (oldVersion < 6) {
				if (dbUtils.tableIsExist(MailMessage.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_MailMessage  add COLUMN uniqueTheme text DEFAULT ''");
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_MailMessage  add COLUMN themeUUid text DEFAULT ''");
				}
			}

			if (oldVersion < 7) {
				if (dbUtils.tableIsExist(TopSetEntity.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_TopSetEntity  add COLUMN type integer DEFAULT 0");
				}
				if (dbUtils.tableIsExist(DraftMeet.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_bodys_DraftMeet  add COLUMN hostEmail text DEFAULT  ''");
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_bodys_DraftMeet  add COLUMN time integer DEFAULT  0");
				}

			}
			if (oldVersion < 8) {
				if (dbUtils.tableIsExist(MeetingAnnexsLocal.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_netclient_res_MeetingAnnexsLocal  add COLUMN thumbnail text ''");
				}
				// 邮件附件加入缩略图地址
				if (dbUtils.tableIsExist(MailAttachment.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_MailAttachment add COLUMN thumbnail text ''");
				}
				// folderId
				if (dbUtils.tableIsExist(MailMessage.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_MailMessage add COLUMN folderId integer DEFAULT  -1");

					// These UPDATEs call execNonQuery directly rather than execAlter, so a failure
					// here reaches the outer catch and stops all later steps. Outbox rows get
					// folderId -101 and draft rows get -102.
					dbUtils.execNonQuery("update com_fendanix_hiibook_entitys_MailMessage  set folderId=-101 where folder ='OUTBOX'");
					dbUtils.execNonQuery("update com_fendanix_hiibook_entitys_MailMessage  set folderId=-102 where folder ='DRAFTBOX'");
					// Inbox rows take the local-store id of the current account's inbox folder.
					// With no current account, or after a MessagingException, they get -1, the
					// same value as the column default.
					int inboxFolderId = -1;
					try {
						Account account = MyApplication.getInstance()
								.getCurrentAccount();
						if (account != null) {
							inboxFolderId = (int) account.getLocalStore().getFolder(
									account.getInboxFolderName()).getId();
						}
					} catch (MessagingException e) {
						e.printStackTrace();
					}

					dbUtils.execNonQuery("update com_fendanix_hiibook_entitys_MailMessage  set folderId="
							+ inboxFolderId + " where folder ='INBOX'");
				}

			}
			// Unlike the other steps, this one has no tableIsExist check. If the LinkUser table is
			// absent, the ALTER fails and execAlter prints the error.
			if (oldVersion < 9) {
				// 联系人添加标志位
				execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_LinkUser  add COLUMN isPhoneContact integer DEFAULT 0");
			}
			if (oldVersion < 10) {
				// Setting the mail-syncing flag here is what lets a later migrateDatabaseTo10 call
				// copy shared data into the per-user databases.
				MyApplication.getInstance().setMailSyncing(true);
				if (dbUtils.tableIsExist(UserLocal.class)) {
					// 新增用户是否登录在服务器
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_UserLocal add COLUMN isLoginServer  integer DEFAULT 1");
					// 添加缩略图
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_UserLocal add COLUMN thumbnail  text DEFAULT  ''");
				}
				if (dbUtils.tableIsExist(LinkUser.class)) {
					execAlter(dbUtils, "alter table com_fendanix_hiibook_entitys_LinkUser add COLUMN thumbnail  text DEFAULT  ''");
				}

			}
			Log.info(TAG, "update sqlite success");
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one MailMessage per row of a left join between every stored message and the receiver
	 * table. A message with no receiver row still yields a row. Returns null only when the query
	 * itself returns null.
	 */
	private List<MailMessage> queryMailMessages(DbUtils dbUtils)
			throws DbException {
		String sql = "select msg.*,r.reciverBC bc,r.reciverCC cc,r.reciver rto from com_fendanix_hiibook_entitys_MailMessage msg left join \n"
				+ "com_fendanix_hiibook_entitys_MailReciverBean r on  (msg.id=r.mailMsgLocalId)";
		List<DbModel> dbModels = dbUtils.findDbModelAll(new SqlInfo(sql));
		if (dbModels == null) {
			return null;
		}
		List<MailMessage> messages = new ArrayList<MailMessage>();
		for (DbModel dbModel : dbModels) {
			MailMessage message = new MailMessage();
			message.setId(dbModel.getLong("id"));
			message.setDelete(dbModel.getBoolean("isDelete"));
			message.setEmail(dbModel.getString("email"));
			message.setFolder(dbModel.getString("folder"));
			message.setPreviewContent(dbModel.getString("previewContent"));
			message.setFullDownload(dbModel.getBoolean("isFullDownload"));
			message.setTitle(dbModel.getString("title"));
			message.setSender(dbModel.getString("sender"));
			message.setToPerson(dbModel.getString("toPerson"));
			message.setReadState(dbModel.getInt("readState"));
			message.setStatus(dbModel.getInt("status"));
			message.setTime(dbModel.getLong("time"));
			message.setMail(dbModel.getBoolean("isMail"));
			message.setUuid(dbModel.getString("uuid"));
			message.setEmail_id(dbModel.getLong("Email_id"));
			message.setHasAttach(dbModel.getBoolean("hasAttach"));
			message.setReceiver(dbModel.getString("receiver"));
			message.setContent(dbModel.getString("content"));
			message.setUniqueTheme(dbModel.getString("uniqueTheme"));
			message.setThemeUUid(dbModel.getString("themeUUid"));
			message.setFolderId(dbModel.getInt("folderId"));
			message.setAttachType(dbModel.getInt("attachType"));
			message.setSourceEmailReceiver(dbModel
					.getString("sourceEmailReceiver"));
			message.setSourceEmailReceiverBC(dbModel
					.getString("sourceEmailReceiverBC"));
			message.setSourceEmailReceiverCC(dbModel
					.getString("sourceEmailReceiverCC"));
			// The joined receiver values are set after the message's own sourceEmailReceiver
			// fields, so they replace those values.
			message.setSourceEmailReceiverBC(dbModel.getString("bc"));
			message.setSourceEmailReceiver(dbModel.getString("rto"));
			message.setSourceEmailReceiverCC(dbModel.getString("cc"));
			messages.add(message);
		}
		return messages;
	}
	
	
}
