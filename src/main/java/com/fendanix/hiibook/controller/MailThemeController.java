/*
 * Groups each account's mail into themes and records who takes part in them. The two bind methods
 * find or create a MailThemeBean for the message's uniqueTheme and sender and put its themeUUid on
 * the message. They then add one member row for each parsed receiver address that has no row yet
 * under that UUID. findThemeMembers reads those member rows back joined with contacts, while
 * findThemeBean and saveThemeMark read or maintain a separate MailThemeMarkBin note keyed by theme
 * UUID. The methods work on the DbUtils for an account email, except findThemeMembers, which uses
 * the current account's DbUtils.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.text.TextUtils;

import com.fsck.k9.mail.Address;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.entitys.MailThemeMarkBin;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题跟联系人的绑定，查询与删除操作
 */
public class MailThemeController {

	private static MailThemeController instance;

	private MailThemeController() {

	}

	/**
	 * Passes null, which is harmless because getInstance never reads its context.
	 */
	public static MailThemeController getDefaultInstance() {

		return getInstance(null);
	}

	public static MailThemeController getInstance(Context context) {

		if (instance == null) {
			instance = new MailThemeController();
		}
		return instance;
	}

	/**
	 * 
	 * @param message
	 *            提取中间主题与联系人
	 */
	public MailMessage bindThemeFromMessage(MailMessage message) {

		if (message != null) {

			try {

				DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(
						message.getEmail());

				// A theme is identified by its name together with the sender, so the same subject
				// from two senders gives two separate lookups.
				MailThemeBean themeBean = du
						.findFirst(Selector.from(MailThemeBean.class)
								.where("thmeName", "=",
										message.getUniqueTheme())
								.and("personEmail", "=", message.getSender()));

				// Reusing the stored UUID keeps later mail with the same theme and sender in the
				// same theme.
				if (null != themeBean) {
					message.setThemeUUid(themeBean.getThemeUUid());
				} else {

					// A new UUID is derived from the theme text, and the saved row also records
					// the sender as the theme's first member.
					message.setThemeUUid(StringUtils.toThemeUuid(message.getUniqueTheme()));

					// 保存主题
					themeBean = new MailThemeBean();
					themeBean.setThemeUUid(message.getThemeUUid());
					themeBean.setThmeName(message.getUniqueTheme());
					themeBean.setUpdateTime(message.getTime());
					themeBean.setPersonEmail(message.getSender());
					themeBean.setHostEmail(message.getEmail());
					du.save(themeBean);

				}

				// 保存联系人

				String linkUserStr = message.getReceiver();

				// Address.parseUnencoded splits the receiver list; "A <a@x>, b@y" yields a@x and
				// b@y, and each one is checked separately.
				if (!TextUtils.isEmpty(linkUserStr)) {
					Address[] addrs = Address.parseUnencoded(linkUserStr);
					if (addrs != null) {
						for (int i = 0; i < addrs.length; i++) {

							String eml = addrs[i].getAddress();

							if (!TextUtils.isEmpty(eml)) {

								MailThemeBean themeMember = du
										.findFirst(Selector
												.from(MailThemeBean.class)
												.where("themeUUid",
														"=",
														message.getThemeUUid())
												.and("personEmail", "=", eml));

								// A row is added only if none exists for this UUID and address, so
								// calling this again, or listing the sender among the receivers,
								// adds no duplicate.
								if (null == themeMember) {
									MailThemeBean bean = new MailThemeBean();
									bean.setThemeUUid(message.getThemeUUid());
									bean.setPersonEmail(eml);
									bean.setThmeName(message.getUniqueTheme());
									bean.setUpdateTime(message.getTime());
									bean.setHostEmail(message.getEmail());
									du.save(bean);
								}

							}

						}
					}
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

		}

		return message;
	}

	public MailMessage bindThemeIfMissing(MailMessage message) {

		if (message != null) {

			try {

				DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(
						message.getEmail());

				// Unlike bindThemeFromMessage, the theme lookup runs only when the theme name or
				// UUID is empty; otherwise the message's own UUID is kept.
				if (TextUtils.isEmpty(message.getUniqueTheme())
						|| TextUtils.isEmpty(message.getThemeUUid())) {

					MailThemeBean themeBean = du
							.findFirst(Selector
									.from(MailThemeBean.class)
									.where("thmeName", "=",
											message.getUniqueTheme())
									.and("personEmail", "=",
											message.getSender()));

					if (null != themeBean) {
						message.setThemeUUid(themeBean.getThemeUUid());
					} else {
						message.setThemeUUid(StringUtils.toThemeUuid(message.getUniqueTheme()));
						// 保存主题
						themeBean = new MailThemeBean();
						themeBean.setThemeUUid(message.getThemeUUid());
						themeBean.setThmeName(message.getUniqueTheme());
						themeBean.setUpdateTime(message.getTime());
						themeBean.setPersonEmail(message.getSender());
						themeBean.setHostEmail(message.getEmail());
						du.save(themeBean);

					}

				}

				// 保存联系人

				String linkUserStr = message.getReceiver();

				// Member rows are added whether or not the theme step above ran.
				if (!TextUtils.isEmpty(linkUserStr)) {
					Address[] addrs = Address.parseUnencoded(linkUserStr);
					if (addrs != null) {
						for (int i = 0; i < addrs.length; i++) {

							String eml = addrs[i].getAddress();

							if (!TextUtils.isEmpty(eml)) {

								MailThemeBean themeMember = du
										.findFirst(Selector
												.from(MailThemeBean.class)
												.where("themeUUid",
														"=",
														message.getThemeUUid())
												.and("personEmail", "=", eml));

								if (null == themeMember) {
									MailThemeBean bean = new MailThemeBean();
									bean.setThemeUUid(message.getThemeUUid());
									bean.setPersonEmail(eml);
									bean.setThmeName(message.getUniqueTheme());
									bean.setUpdateTime(message.getTime());
									bean.setHostEmail(message.getEmail());
									du.save(bean);
								}

							}

						}
					}
				}

			} catch (DbException e) {
				e.printStackTrace();
			}

		}

		return message;
	}

	public List<LinkUser> findThemeMembers(UserLocal userLocal, String uuid) {

		List<LinkUser> users = new ArrayList<LinkUser>();

		// Returns an empty list when userLocal is null or uuid is empty.
		if (null != userLocal && !TextUtils.isEmpty(uuid)) {

			// The inner GROUP BY personEmail collapses repeated member rows to one per address
			// before joining contact details by email.
			String sql = "select a.*,b.* from(   select * from com_fendanix_hiibook_entitys_MailThemeBean where hostEmail=?"
					+ " and "
					+ "themeUUid =?"
					+ " group by personEmail)a left join com_fendanix_hiibook_entitys_LinkUser b on a.personEmail=b.email";

			try {

				// Rows come from the current account's database, while hostEmail is matched
				// against userLocal's email.
				List<DbModel> modles = MyApplication.getInstance()
						.getCurrentDbUtils().findDbModelAll(new SqlInfo(sql,
								String.valueOf(userLocal.getEmail()), uuid));
				if (modles != null) {

					for (int i = 0; i < modles.size(); i++) {

						LinkUser linkUser = new LinkUser();
						linkUser.setEmail(modles.get(i)
								.getString("personEmail"));
						linkUser.setUserName(modles.get(i).getString("userName"));
						linkUser.setPortraitPath(modles.get(i).getString(
								"portraitPath"));
						linkUser.setMarkName(modles.get(i).getString("markName"));
						String roleString = modles.get(i).getString("role");
						// A missing role defaults to 1; any other value must parse as an integer,
						// because a NumberFormatException is not caught here.
						if (TextUtils.isEmpty(roleString)) {
							linkUser.setRole(1);
						} else {
							linkUser.setRole(Integer.parseInt(roleString));
						}
						users.add(linkUser);
					}
				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		return users;
	}

	/**
	 * 查询主题
	 * 
	 * @param email
	 * @param uuid
	 * @return
	 */
	public MailThemeBean findThemeBean(String email, String uuid) {

		DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(email);
		MailThemeBean mailTheme = null;
		try {
			// All member rows of a theme share its UUID, so the first matching row represents the
			// theme.
			mailTheme = dbUtils.findFirst(Selector.from(MailThemeBean.class)
					.where("themeUUid", "=", uuid));

			MailThemeMarkBin mark = dbUtils
					.findFirst(Selector.from(MailThemeMarkBin.class).where(
							"themeUUid", "=", uuid));

			// The mark is copied only when both rows exist; a DbException makes the method return
			// null.
			if (null != mailTheme && mark != null) {
				mailTheme.setThemeMark(mark.getThemeMark());
			}

		} catch (DbException e) {
			e.printStackTrace();
			mailTheme = null;
		}
		return mailTheme;

	}

	public void saveThemeMark(String themeUuid, String themeName,
			String themeMark, String hostEmail) {

		DbUtils du = MyApplication.getInstance().getDbUtilsByEmail(hostEmail);

		try {

			// An empty mark means delete; SQLite column names ignore case, so "themeUuid" here
			// names the same column as "themeUUid".
			if (TextUtils.isEmpty(themeMark)) {
				// 表示删除
				du.delete(MailThemeMarkBin.class,
						WhereBuilder.b("themeUuid", "=", themeUuid));
			} else {
				MailThemeMarkBin mark = du.findFirst(Selector
						.from(MailThemeMarkBin.class).where("themeUUid", "=",
								themeUuid));
				if (null == mark) {
					mark = new MailThemeMarkBin();
					mark.setThemeUUid(themeUuid);
					mark.setThmeName(themeName);

				}
				// An existing mark saved without a name gets the supplied one.
				if (TextUtils.isEmpty(mark.getThmeName())) {
					mark.setThmeName(themeName);
				}

				mark.setThemeMark(themeMark);
				// Inserts a new mark or updates the one found above; a failure is only printed,
				// and the caller is not told.
				du.saveOrUpdate(mark);
			}

		} catch (DbException e) {
			e.printStackTrace();

		}

	}
}
