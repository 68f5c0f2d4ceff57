/*
 * Manages one account's address book: groups, contacts and linked users kept through xUtils
 * DbUtils, plus email entries read page by page from the Android contacts provider. Nearly every
 * method first opens the database chosen by a login email, then runs either entity queries or raw
 * SQL over the table names declared here. Rows are mostly soft-deleted by setting isdeleted to 1
 * and flagged for sync by setting isUpdate to 1; getUpdatedGroups and getUpdatedContacts later
 * collect the flagged rows. Database errors are caught and printed, so callers see an empty list,
 * null or no change instead of an exception.
 */
package com.fendanix.hiibook.controller;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.model.ContactUpdateInfo;
import com.fendanix.hiibook.model.ContactsModel;
import com.fendanix.hiibook.model.ContactsUpdateList;
import com.fendanix.hiibook.model.GroupModel;
import com.fendanix.hiibook.model.PersonModel;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.tasks.UpdateLinkMarkHandler;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ResourceUtils;
import com.fendanix.hiibook.utils.TDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人控制器
 */
public class ContactsController {

	public static final String TAG = "ContactsBookController";

	/**
	 * Flag values written into the isdeleted, isUpdate and isCanDelete columns; FLAG_ONE also
	 * gates deleteLinkUser.
	 */
	public static final int FLAG_NONE = 0;

	public static final int FLAG_ONE = 1;

	public static final int FLAG_TWO = 2;

	public static final int FLAG_INVALID = -1;

	/**
	 * Group codes are stored as strings; "0" is the fallback group that saveContact and
	 * softDeleteGroup assign to contacts left without a group.
	 */
	public final static String GROUP_CODE_UNGROUPED = "0";

	public final static String GROUP_CODE_COLLEAGUE = "1";
	public final static String GROUP_CODE_FRIENDS = "2";

	/**
	 * Code given to entries built from the device contacts provider by the two load methods.
	 */
	public final static String GROUP_CODE_PHONE = "-1";

	public final static String GROUP_CODE_LINK_USER = "-2";

	/**
	 * Raw SQL in this class names tables directly, so these strings must match the tables DbUtils
	 * creates for the entity classes.
	 */
	public static final String GROUP_TABLE = "com_fendanix_hiibook_entitys_ContactsGroup";
	public static final String CONTACTS_INFO_TABLE = "com_fendanix_hiibook_entitys_ContactsInfo";

	/**
	 * Lazily created shared instance returned by getInstance; initDefaultGroups goes through it
	 * too.
	 */
	private static ContactsController instance = null;

	public static ContactsController getInstance() {
		if (instance == null) {
			instance = new ContactsController();
		}
		return instance;
	}

	/**
	 * Inserts a group only when its code is new: an empty code returns at once, and an existing
	 * row with the same code (deleted or not) also stops the save, so a soft-deleted group is not
	 * revived this way.
	 */
	public void saveGroup(ContactsGroup contactsGroup, String loginEmail) {

		if (null == contactsGroup || TextUtils.isEmpty(contactsGroup.getGroupCode())) {
			return;
		}
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			if (TextUtils.isEmpty(contactsGroup.getGroupCode())) {
				contactsGroup.setGroupCode(TDevice.generateCode());
			} else {
				ContactsGroup first = bookUtils.findFirst(Selector.from(ContactsGroup.class).where("groupCode", "=", contactsGroup.getGroupCode()));
				if (null != first) {
					return;
				}
			}
			bookUtils.configAllowTransaction(true);
			bookUtils.saveOrUpdate(contactsGroup);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Upserts a contact keyed by email within the login user's database; a null contact, empty
	 * login email or empty contact email is ignored.
	 */
	public void saveContact(ContactsInfo contactsInfo, String loginEmail) {

		if (null == contactsInfo || TextUtils.isEmpty(loginEmail) || TextUtils.isEmpty(contactsInfo.getEmail())) {
			return;
		}
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			ContactsInfo first = bookUtils.findFirst(Selector.from(ContactsInfo.class).where("email", "=", contactsInfo.getEmail()));
			// Copying the stored id makes saveOrUpdate overwrite the existing row for this email
			// instead of inserting a second one.
			if (null != first) {
				contactsInfo.setId(first.getId());
			}
			if (TextUtils.isEmpty(contactsInfo.getGroupCode())) {
				contactsInfo.setGroupCode(GROUP_CODE_UNGROUPED);
			}
			// Always clears the delete flag, so saving a contact that was soft-deleted restores
			// it; isUpdate is left as the caller set it.
			contactsInfo.setIsdeleted(FLAG_NONE);
			bookUtils.configAllowTransaction(true);
			bookUtils.saveOrUpdate(contactsInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves each group separately through saveGroup, so groups whose codes already exist are
	 * skipped one by one, not the whole list.
	 */
	public void saveGroups(List<ContactsGroup> groups, String loginEmail) {

		if (null != groups && groups.size() > 0) {
			for (int index = 0; index < groups.size(); index++) {
				saveGroup(groups.get(index), loginEmail);
			}
		}
	}

	public void saveContacts(List<ContactsInfo> contactsInfoList, String loginEmail) {
		if (null != contactsInfoList && contactsInfoList.size() > 0) {
			for (ContactsInfo contact : contactsInfoList) {
				saveContact(contact, loginEmail);
			}
		}

	}

	/**
	 * Builds display-ready contacts from LinkUser rows whose email is not already a non-deleted
	 * contact in group "0". The name falls back from markName to userName to the email itself, and
	 * the icon from thumbnail to portraitPath.
	 */
	public List<ContactsInfo> findUngroupedLinkUserContacts(String loginEmail) {
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		List<ContactsInfo> ungroupedContacts = new ArrayList<ContactsInfo>();

		try {
			// Group code is concatenated into the SQL text; it comes only from the constant, not
			// from caller input.
			List<DbModel> findDbModelAll = bookUtils.findDbModelAll(new SqlInfo("select email,portraitPath,thumbnail,userName,markName from com_fendanix_hiibook_entitys_LinkUser where email not in  ( select email from "
					+ CONTACTS_INFO_TABLE + " where isdeleted=0 and groupCode='" + GROUP_CODE_UNGROUPED + "')"));
			if (null != findDbModelAll) {
				ContactsInfo contact = null;
				for (DbModel model : findDbModelAll) {
					contact = new ContactsInfo();
					contact.setEmail(model.getString("email"));
					if (!TextUtils.isEmpty(model.getString("markName"))) {
						contact.setUserName(model.getString("markName"));
					} else if (!TextUtils.isEmpty(model.getString("userName"))) {
						contact.setUserName(model.getString("userName"));
					} else {
						contact.setUserName(contact.getEmail());
					}

					if (!TextUtils.isEmpty(model.getString("thumbnail"))) {
						contact.setHeadIcon(model.getString("thumbnail"));
					} else {
						contact.setHeadIcon(model.getString("portraitPath"));
					}
					ungroupedContacts.add(contact);
				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Returns an empty list, never null, both when nothing matches and when the query fails.
		return ungroupedContacts;
	}

	/**
	 * Returns all contacts with isdeleted 0, or null if the query throws.
	 */
	public List<ContactsInfo> getVisibleContacts(String loginEmail) {
		List<ContactsInfo> findAll = null;
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			findAll = bookUtils.findAll(Selector.from(ContactsInfo.class).where("isdeleted", "=", "0"));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return findAll;
	}

	public ContactsInfo findContactByEmail(String contactEmail, String loginEmail) {
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		ContactsInfo contactsInfo = null;
		try {
			// The isdeleted <> 1 condition hides soft-deleted rows, so a deleted contact is
			// reported as absent.
			contactsInfo = bookUtils.findFirst(Selector.from(ContactsInfo.class).where("email", "=", contactEmail).and("isdeleted", "<>", "1"));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return contactsInfo;
	}

	/**
	 * Takes an already opened DbUtils so callers can purge contacts with an empty email on the
	 * database they are about to read.
	 */
	public void deleteContactsWithEmptyEmail(DbUtils bookUtils) {
		try {
			bookUtils.delete(ContactsInfo.class, WhereBuilder.b("email", "=", ""));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists non-deleted groups with their live contact counts, ordered by id; always returns a
	 * list, empty on failure.
	 */
	public List<ContactsGroup> getGroups(String emailAccount) {

		List<ContactsGroup> groups = new ArrayList<ContactsGroup>();

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(emailAccount);
		try {

			// The left join keeps groups that have no contacts, and count skips the NULL produced
			// by the CASE, so only non-deleted contacts are counted. Example: a group with three
			// contacts, one with isdeleted 1, gets num 2; a group with none gets 0.
			List<DbModel> groupModels = bookUtils
					.findDbModelAll(new SqlInfo("select g.* ,count(case WHEN c.isdeleted<>1 THEN 1 END) num from " + GROUP_TABLE + " g  left join " + CONTACTS_INFO_TABLE + " c on c.groupCode = g.groupCode where g.isdeleted<>1  group by g.groupCode order by id asc "));

			if (null != groupModels) {

				ContactsGroup group = null;
				for (DbModel dbModel : groupModels) {
					group = new ContactsGroup();
					group.setId(dbModel.getInt("id"));
					group.setGroupName(dbModel.getString("groupName"));
					group.setContactsCount(dbModel.getInt("num"));
					group.setGroupCode(dbModel.getString("groupCode"));

					groups.add(group);
				}
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

		return groups;

	}

	/**
	 * Same group query as getGroups, but each group is wrapped in a GroupModel.
	 */
	public List<GroupModel> getGroupModels(String loginEmail) {

		List<GroupModel> groups = new ArrayList<GroupModel>();

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			// Purging contacts with an empty email first keeps them out of the num counts computed
			// next.
			deleteContactsWithEmptyEmail(bookUtils);
			List<DbModel> groupModels = bookUtils
					.findDbModelAll(new SqlInfo("select g.* ,count(case WHEN c.isdeleted<>1 THEN 1 END) num from " + GROUP_TABLE + " g  left join " + CONTACTS_INFO_TABLE + " c on c.groupCode = g.groupCode where g.isdeleted<>1  group by g.groupCode order by id asc "));

			if (null != groupModels) {

				ContactsGroup group = null;
				GroupModel groupModel = null;
				for (DbModel dbModel : groupModels) {
					group = new ContactsGroup();
					group.setId(dbModel.getInt("id"));
					group.setGroupName(dbModel.getString("groupName"));
					group.setContactsCount(dbModel.getInt("num"));
					group.setGroupCode(dbModel.getString("groupCode"));
					groupModel = new GroupModel();
					groupModel.setContactsGroup(group);
					groups.add(groupModel);
				}
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

		return groups;

	}

	/**
	 * Returns the non-deleted contacts of one group, ordered by email, as PersonModel entries; the
	 * list is empty, never null, when none match.
	 */
	public ArrayList<PersonModel> getPersonsInGroup(String groupCode, String accountEmail) {
		ArrayList<PersonModel> contacts = new ArrayList<PersonModel>();
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(accountEmail);

		// The joined LinkUser userName is aliased usName so it does not collide with the contact's
		// own userName column in the result row.
		String contactSql = "select ct.*,lu.userName usName,lu.markName ,lu.portraitPath,lu.thumbnail from " + CONTACTS_INFO_TABLE + " ct left join com_fendanix_hiibook_entitys_LinkUser"
				+ " lu on   ct.email=lu.email where ct.isdeleted<>1 and ct.groupCode=? order by ct.email asc";
		Log.debug(TAG, "获取每一组人员:" + contactSql);

		try {

			// groupCode is bound as a query argument, not concatenated into the SQL.
			List<DbModel> findDbModelAll = bookUtils.findDbModelAll(new SqlInfo(contactSql, groupCode));
			if (findDbModelAll != null && findDbModelAll.size() != 0) {

				PersonModel model;
				LinkUser user = null;
				for (DbModel dbModel : findDbModelAll) {
					user = new LinkUser();
					user.setEmail(dbModel.getString("email"));
					// Rows with an empty email are dropped, even though they passed the SQL
					// filter.
					if (TextUtils.isEmpty(user.getEmail())) {
						continue;
					}
					// Portrait falls back from the linked user's thumbnail to its portraitPath,
					// then to the contact's own headIcon.
					if (!TextUtils.isEmpty(dbModel.getString("thumbnail"))) {
						user.setPortraitPath(dbModel.getString("thumbnail"));
					} else if (!TextUtils.isEmpty(dbModel.getString("portraitPath"))) {
						user.setPortraitPath(dbModel.getString("portraitPath"));
					} else {
						user.setPortraitPath(dbModel.getString("headIcon"));
					}
					// Display name falls back in order: markName, the contact's userName, the
					// linked user's name (usName), and finally the email address.
					String lUserName = dbModel.getString("markName");
					if (TextUtils.isEmpty(lUserName)) {
						lUserName = dbModel.getString("userName");
					}

					if (TextUtils.isEmpty(lUserName)) {
						lUserName = dbModel.getString("usName");
					}
					if (TextUtils.isEmpty(lUserName)) {
						lUserName = user.getEmail();
					}
					user.setMarkName(lUserName);
					model = new PersonModel(user);
					model.setGroupCode(dbModel.getString("groupCode"));
					contacts.add(model);

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	/**
	 * Reads one page of email entries from the device contacts; each valid address becomes a
	 * PersonModel in the phone group.
	 */
	public ArrayList<PersonModel> loadPhoneContactPersons(int pageSize, int currentPage) throws Exception {
		Log.debug(TAG, "start find currentPage:" + currentPage);
		ArrayList<PersonModel> phoneContacts = new ArrayList<PersonModel>();
		PersonModel personModel;

		String[] projectionEmail = { Email._ID, Email.DATA, Email.DISPLAY_NAME_PRIMARY };
		String[] projectionPerson = { Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY };
		LinkUser linkUser;
		// Paging rides on the sortOrder argument: the provider appends this after ORDER BY.
		// Example: pageSize 20 and currentPage 2 give "COLLATE LOCALIZED asc limit 20 offset 40",
		// i.e. rows 41 to 60 in locale order.
		String whereEmail = Email.DATA + " COLLATE LOCALIZED asc " + " limit " + pageSize + " offset " + currentPage * pageSize;

		// Fetches at most one Contacts row only to test whether any contact exists; a null cursor
		// skips the test instead of throwing.
		Cursor phoneCursor = MyApplication.getInstance().getContentResolver().query(Contacts.CONTENT_URI, projectionPerson, null, null, Contacts._ID + " limit 1 offset 0"); // 获取联系人信息
		if (null != phoneCursor) {
			int count = phoneCursor.getCount();
			phoneCursor.close();
			if (count < 1) {
				// An empty device address book ends the load with an exception, so callers must
				// catch it.
				throw new Exception("no person");
			}
		}

		// The selection drops entries with an empty address before paging is applied.
		Cursor linkmanCursor = MyApplication.getInstance().getContentResolver().query(Email.CONTENT_URI, projectionEmail, Email.DATA + "<> \"\"", null, whereEmail);

		if (null != linkmanCursor) {
			String emailAddress = null;
			String displayName = null;
			while (linkmanCursor.moveToNext()) {
				emailAddress = linkmanCursor.getString(1);
				displayName = linkmanCursor.getString(2);
				Log.debug(TAG, emailAddress);
				// Any address for which EmailUtils.checkEmail returns non-null is skipped.
				if (EmailUtils.checkEmail(emailAddress) != null) {
					continue;
				}
				linkUser = new LinkUser();
				linkUser.setEmail(emailAddress);
				linkUser.setMarkName(displayName);
				linkUser.setPhoneContact(true);
				// When the device has no display name, the name and portrait come from a LinkUser
				// with the same email in the current user's database.
				if (TextUtils.isEmpty(linkUser.getMarkName())) {

					LinkUser first = MyApplication.getInstance().getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", linkUser.getEmail()));

					if (null != first) {
						linkUser.setMarkName(first.getMarkName());
						linkUser.setPortraitPath(first.getPortraitPath());
					}

				}
				personModel = new PersonModel(linkUser);
				personModel.setGroupCode(GROUP_CODE_PHONE);
				phoneContacts.add(personModel);
			}
			// The cursor is closed only after the loop; an exception thrown inside the loop leaves
			// it open.
			linkmanCursor.close();
		}

		return phoneContacts;
	}

	/**
	 * Same paged read as loadPhoneContactPersons but produces ContactsInfo, and it does not throw
	 * when the device has no contacts.
	 */
	public ArrayList<ContactsInfo> loadPhoneContactInfos(int pageSize, int currentPage) throws Exception {
		Log.debug(TAG, "start find currentPage:" + currentPage);
		ArrayList<ContactsInfo> contactInfos = new ArrayList<ContactsInfo>();
		ContactsInfo contactInfo = null;

		String[] projectionEmail = { Email._ID, Email.DATA, Email.DISPLAY_NAME_PRIMARY };
		String[] projectionPerson = { Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY };
		// Same paging example: pageSize 20, currentPage 2 gives "limit 20 offset 40".
		String whereEmail = Email.DATA + " COLLATE LOCALIZED asc " + " limit " + pageSize + " offset " + currentPage * pageSize;

		Cursor phoneCursor = MyApplication.getInstance().getContentResolver().query(Contacts.CONTENT_URI, projectionPerson, null, null, Contacts._ID + " limit 1 offset 0"); // 获取联系人信息
		if (null != phoneCursor) {
			phoneCursor.getCount();
			phoneCursor.close();
		}

		Cursor linkmanCursor = MyApplication.getInstance().getContentResolver().query(Email.CONTENT_URI, projectionEmail, Email.DATA + "<> \"\"", null, whereEmail);

		if (null != linkmanCursor) {
			String emailAddress = null;
			String displayName = null;
			while (linkmanCursor.moveToNext()) {
				emailAddress = linkmanCursor.getString(1);
				displayName = linkmanCursor.getString(2);
				Log.debug(TAG, emailAddress);
				if (EmailUtils.checkEmail(emailAddress) != null) {
					continue;
				}
				contactInfo = new ContactsInfo();
				contactInfo.setEmail(emailAddress);
				contactInfo.setUserName(displayName);
				contactInfo.setGroupCode(GROUP_CODE_PHONE);
				// Missing device names are filled from a matching LinkUser's markName, and the
				// icon from its portraitPath.
				if (TextUtils.isEmpty(contactInfo.getUserName())) {

					LinkUser first = MyApplication.getInstance().getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", contactInfo.getEmail()));

					if (null != first) {
						contactInfo.setUserName(first.getMarkName());
						contactInfo.setHeadIcon(first.getPortraitPath());
					}

				}
				contactInfos.add(contactInfo);
			}
			linkmanCursor.close();
		}

		return contactInfos;
	}

	/**
	 * Builds one ContactsModel per non-deleted group with its live contact count; without an ORDER
	 * BY, group order is whatever SQLite returns.
	 */
	public List<ContactsModel> getContactModels(String emailAccount) {

		List<ContactsModel> models = new ArrayList<ContactsModel>();

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(emailAccount);
		try {

			List<DbModel> groupModels = bookUtils.findDbModelAll(new SqlInfo("select g.* ,count(case WHEN c.isdeleted<>1 THEN 1 END) num from " + GROUP_TABLE + " g  left join " + CONTACTS_INFO_TABLE + " c on c.groupCode = g.groupCode where g.isdeleted<>1  group by g.groupCode"));

			if (null != groupModels) {

				ContactsGroup group = null;
				ContactsModel model = null;
				for (DbModel dbModel : groupModels) {
					model = new ContactsModel();

					group = new ContactsGroup();
					group.setId(dbModel.getInt("id"));
					group.setGroupName(dbModel.getString("groupName"));
					group.setContactsCount(dbModel.getInt("num"));
					group.setGroupCode(dbModel.getString("groupCode"));
					model.setGroup(group);

					models.add(model);

				}
			}

		} catch (DbException e) {

			e.printStackTrace();
		}

		return models;

	}

	/**
	 * Soft-deletes a group and moves its contacts to group "0" without deleting them; both updates
	 * set isUpdate 1 so getUpdatedGroups and getUpdatedContacts pick the change up.
	 */
	public void softDeleteGroup(String groupCode, String loginEmail) {

		String groupSql = "update " + GROUP_TABLE + "  set isUpdate=1 ,isdeleted=1  where groupCode =?";
		String contactsSql = "update " + CONTACTS_INFO_TABLE + "  set isUpdate=1 ,groupCode='" + GROUP_CODE_UNGROUPED + "'  where groupCode =?";

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			// The two statements run separately; if the second fails, the group is already marked
			// deleted while its contacts keep the old code.
			bookUtils.execNonQuery(new SqlInfo(groupSql, groupCode));
			bookUtils.execNonQuery(new SqlInfo(contactsSql, groupCode));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Physically removes the group row and every contact row carrying its code, with no sync flag
	 * left behind.
	 */
	public void hardDeleteGroup(String groupCode, String LoginEmail) {
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(LoginEmail);
		try {
			// 删除分组
			bookUtils.delete(ContactsGroup.class, WhereBuilder.b("groupCode", "=", groupCode));
			// 删除联系人
			bookUtils.delete(ContactsInfo.class, WhereBuilder.b("groupCode", "=", groupCode));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null list is ignored; each contact is handled on its own by markContactDeleted.
	 */
	public void markContactsDeleted(List<ContactsInfo> contacts, String loginEmail) {
		if (null != contacts) {
			for (ContactsInfo contactsInfo : contacts) {
				markContactDeleted(contactsInfo, loginEmail);
			}
		}
	}

	/**
	 * Loads the stored row by email and flags it deleted and updated; fields of the passed object
	 * other than email are not written, and an email with no stored row changes nothing.
	 */
	public void markContactDeleted(ContactsInfo contact, String LoginEmail) {
		if (null == contact) {
			return;
		}
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(LoginEmail);
		try {
			ContactsInfo first = bookUtils.findFirst(Selector.from(ContactsInfo.class).where("email", "=", contact.getEmail()));
			if (null != first) {
				first.setIsUpdate(1);
				first.setIsdeleted(1);
				bookUtils.saveOrUpdate(first);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Physically deletes every contact row with the passed contact's email.
	 */
	public void deleteContact(ContactsInfo contact, String LoginEmail) {
		if (null == contact) {
			return;
		}
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(LoginEmail);
		try {
			bookUtils.delete(ContactsInfo.class, WhereBuilder.b("email", "=", contact.getEmail()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the LinkUser with this email only when flag equals FLAG_ONE; any other flag or a
	 * null user does nothing.
	 */
	public void deleteLinkUser(LinkUser user, int flag, String LoginEmail) {
		if (null == user || flag != FLAG_ONE) {
			return;
		}

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(LoginEmail);
		try {
			bookUtils.delete(LinkUser.class, WhereBuilder.b("email", "=", user.getEmail()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when a group row with code "0" exists, whether or not it is marked deleted; false on
	 * any database error.
	 */
	public boolean hasUngroupedGroup(String LoginEmail) {

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(LoginEmail);
		boolean result = false;
		try {
			DbModel findFirst = bookUtils.findDbModelFirst(DbModelSelector.from(ContactsGroup.class).where("groupCode", "=", GROUP_CODE_UNGROUPED));

			if (null != findFirst) {
				String ugp = findFirst.getString(findFirst.getString("groupName"));
				LogUtils.d("DBModel groupName:" + ugp);
				result = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Seeds the ungrouped, colleague and friends groups the first time, checking only for group
	 * "0"; saveGroups then skips any of the three whose code already exists.
	 */
	public void initDefaultGroups(String LoginEmail) {
		if (!ContactsController.getInstance().hasUngroupedGroup(LoginEmail)) {
			List<ContactsGroup> groups = new ArrayList<ContactsGroup>();
			ContactsGroup group = new ContactsGroup();
			group = new ContactsGroup();
			group.setGroupName(ResourceUtils.getString(R.string.group_name_un_group));
			group.setGroupCode(GROUP_CODE_UNGROUPED);
			// The ungrouped group gets FLAG_INVALID for isCanDelete, while the two others get
			// FLAG_NONE.
			group.setIsCanDelete(FLAG_INVALID);
			groups.add(group);

			group = new ContactsGroup();
			group.setGroupName(ResourceUtils.getString(R.string.group_name_colleague));
			group.setIsCanDelete(FLAG_NONE);
			group.setGroupCode(GROUP_CODE_COLLEAGUE);
			group.setGroupId(1);
			groups.add(group);

			group = new ContactsGroup();
			group.setGroupName(ResourceUtils.getString(R.string.group_name_friends));
			group.setContactsCount(0);
			group.setGroupCode(GROUP_CODE_FRIENDS);
			group.setGroupId(2);
			group.setIsCanDelete(FLAG_NONE);
			groups.add(group);

			saveGroups(groups, LoginEmail);
		}

	}

	/**
	 * Physically removes every contact row for this account; groups and linked users stay.
	 */
	public void deleteAllContacts(String LoginEmail) {
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(LoginEmail);
		try {
			bookUtils.deleteAll(ContactsInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-deleted groups sorted by groupCode ascending (the second orderBy argument is the
	 * descending switch); null if the query throws.
	 */
	public List<ContactsGroup> getActiveGroups(String email) {
		List<ContactsGroup> findAll = null;
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(email);
		try {
			findAll = bookUtils.findAll(Selector.from(ContactsGroup.class).where("isdeleted", "=", "0").orderBy("groupCode", false));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return findAll;
	}

	/**
	 * Finds the group of a non-deleted contact with this email, or null if there is none.
	 */
	public ContactsGroup findGroupByContactEmail(String contactEmail, String loginEmail) {

		// Because the WHERE tests c columns, groups without a matching contact drop out, so the
		// left join acts like an inner join here.
		String sql = "select g.* from " + GROUP_TABLE + " g left join " + CONTACTS_INFO_TABLE + " c on (g.groupCode == c.groupCode ) where c.email=?"
				+ " and c.isdeleted=0";

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		ContactsGroup contactsGroup = null;
		try {
			DbModel dbModel = bookUtils.findDbModelFirst(new SqlInfo(sql, contactEmail));
			if (dbModel != null) {
				contactsGroup = new ContactsGroup();
				contactsGroup.setGroupCode(dbModel.getString("groupCode"));
				contactsGroup.setGroupName(dbModel.getString("groupName"));
				contactsGroup.setId(dbModel.getInt("id"));
				contactsGroup.setIsCanDelete(dbModel.getInt("isCanDelete"));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return contactsGroup;

	}

	/**
	 * Turns LinkUser rows into ContactsInfo, excluding emails already held by a contact in any
	 * group other than "0", whatever that contact's delete flag.
	 */
	public List<ContactsInfo> getUngroupedLinkUserContacts(String loginEmail) {

		List<ContactsInfo> linkUsers = null;
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			List<DbModel> findDbModelAll = bookUtils
					.findDbModelAll(new SqlInfo("SELECT u.* from com_fendanix_hiibook_entitys_LinkUser"
							+ " u  where u.email not in \n(select email from " + CONTACTS_INFO_TABLE + " c where c.groupCode<>'0')"));

			// Returns null, not an empty list, when no rows match or the query fails; callers must
			// check.
			if (null != findDbModelAll && findDbModelAll.size() != 0) {
				linkUsers = new ArrayList<ContactsInfo>();
				ContactsInfo linkUser = null;
				for (DbModel dbModel : findDbModelAll) {
					linkUser = new ContactsInfo();
					linkUser.setGroupCode(dbModel.getString("groupCode"));
					linkUser.setHeadIcon(dbModel.getString("headIcon"));
					linkUser.setEmail(dbModel.getString("email"));
					if (TextUtils.isEmpty(linkUser.getEmail())) {
						continue;
					}

					// Icon falls back from thumbnail to portraitPath to headIcon, and the name
					// chain below ends with the email.
					if (!TextUtils.isEmpty(dbModel.getString("thumbnail"))) {
						linkUser.setHeadIcon(dbModel.getString("thumbnail"));
					} else if (!TextUtils.isEmpty(dbModel.getString("portraitPath"))) {
						linkUser.setHeadIcon(dbModel.getString("portraitPath"));
					} else {
						linkUser.setHeadIcon(dbModel.getString("headIcon"));
					}
					String lUserName = dbModel.getString("markName");
					if (TextUtils.isEmpty(lUserName)) {
						lUserName = dbModel.getString("userName");
					}

					if (TextUtils.isEmpty(lUserName)) {
						lUserName = dbModel.getString("usName");
					}
					if (TextUtils.isEmpty(lUserName)) {
						lUserName = linkUser.getEmail();
					}
					linkUser.setUserName(lUserName);

					linkUsers.add(linkUser);

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return linkUsers;
	}

	/**
	 * Moves the given contacts into group "0", clears their delete flag and marks them for sync.
	 * It changes the caller's objects before saving them all in one call.
	 */
	public void saveContactsAsUngrouped(List<ContactsInfo> selectedContacts, String loginEmail) {// 未分组
		if (null == selectedContacts || selectedContacts.size() == 0) {
			return;
		}
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		for (int index = 0; index < selectedContacts.size(); index++) {
			selectedContacts.get(index).setGroupCode(GROUP_CODE_UNGROUPED);
			selectedContacts.get(index).setIsUpdate(FLAG_ONE);
			selectedContacts.get(index).setIsdeleted(FLAG_NONE);
		}
		try {
			bookUtils.saveOrUpdateAll(selectedContacts);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same join and fallbacks as getPersonsInGroup, but keeps the row id and delete flag in
	 * ContactsInfo objects.
	 */
	public ArrayList<ContactsInfo> getContactsInGroup(String groupCode, String accountEmail) {
		ArrayList<ContactsInfo> contacts = null;
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(accountEmail);

		String contactSql = "select ct.*,lu.userName usName,lu.markName ,lu.portraitPath,lu.thumbnail from " + CONTACTS_INFO_TABLE + " ct left join "
				+ "com_fendanix_hiibook_entitys_LinkUser lu on   ct.email=lu.email where ct.isdeleted<>1 and ct.groupCode=? order by ct.email asc";
		Log.debug(TAG, "获取每一组人员:" + contactSql);

		try {

			List<DbModel> findDbModelAll = bookUtils.findDbModelAll(new SqlInfo(contactSql, groupCode));
			// Returns null, not an empty list, when the group has no matching rows.
			if (findDbModelAll != null && findDbModelAll.size() != 0) {
				contacts = new ArrayList<ContactsInfo>();
				ContactsInfo contact;

				for (DbModel dbModel : findDbModelAll) {
					contact = new ContactsInfo();
					contact.setGroupCode(dbModel.getString("groupCode"));
					contact.setHeadIcon(dbModel.getString("headIcon"));
					contact.setId(dbModel.getInt("id"));
					contact.setEmail(dbModel.getString("email"));
					contact.setIsdeleted(dbModel.getInt("isdeleted"));
					if (TextUtils.isEmpty(contact.getEmail())) {
						continue;
					}
					if (!TextUtils.isEmpty(dbModel.getString("thumbnail"))) {
						contact.setHeadIcon(dbModel.getString("thumbnail"));
					} else if (!TextUtils.isEmpty(dbModel.getString("portraitPath"))) {
						contact.setHeadIcon(dbModel.getString("portraitPath"));
					} else {
						contact.setHeadIcon(dbModel.getString("headIcon"));
					}
					String lUserName = dbModel.getString("markName");
					if (TextUtils.isEmpty(lUserName)) {
						lUserName = dbModel.getString("userName");
					}

					if (TextUtils.isEmpty(lUserName)) {
						lUserName = dbModel.getString("usName");
					}
					if (TextUtils.isEmpty(lUserName)) {
						lUserName = contact.getEmail();
					}
					contact.setUserName(lUserName);
					contacts.add(contact);

				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	/**
	 * Groups flagged with isUpdate 1, for example by softDeleteGroup; null if the query throws.
	 */
	public List<ContactsGroup> getUpdatedGroups(String loginEmail) {
		List<ContactsGroup> results = null;
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			results = bookUtils.findAll(Selector.from(ContactsGroup.class).where("isUpdate", "=", FLAG_ONE));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Contacts flagged with isUpdate 1 by softDeleteGroup, markContactDeleted or
	 * saveContactsAsUngrouped; null if the query throws.
	 */
	public List<ContactsInfo> getUpdatedContacts(String loginEmail) {
		List<ContactsInfo> results = null;
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		try {
			results = bookUtils.findAll(Selector.from(ContactsInfo.class).where("isUpdate", "=", FLAG_ONE));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * The single argument both picks the database and is the email searched for; deleted rows
	 * count as matches here.
	 */
	public boolean hasContactWithEmail(String email) {
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(email);
		List<ContactsInfo> results = null;
		try {
			results = bookUtils.findAll(Selector.from(ContactsInfo.class).where("email", "=", email));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return results != null && results.size() > 0 ? true : false;
	}

	/**
	 * Reads the first ContactMark whose toemail matches, copying its fields into a new object;
	 * null when absent or on error.
	 */
	public ContactMark findContactMark(String loginEmail, String mark_email) {

		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(loginEmail);
		ContactMark mark = null;
		try {
			DbModel findDbModelFirst = bookUtils.findDbModelFirst(DbModelSelector.from(ContactMark.class).where("toemail", "=", mark_email));
			if (findDbModelFirst != null) {
				mark = new ContactMark();
				mark.setHostEmail(findDbModelFirst.getString("hostEmail"));
				mark.setId(findDbModelFirst.getInt("id"));
				mark.setToemail(findDbModelFirst.getString("toemail"));
				mark.setRname(findDbModelFirst.getString("rname"));
				mark.setDescribes(findDbModelFirst.getString("describes"));
				mark.setFilename(findDbModelFirst.getString("filename"));
				mark.setImgKey(findDbModelFirst.getString("imgKey"));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return mark;
	}

	/**
	 * Writes changes to existing rows, groups first; an exception while updating groups skips the
	 * contacts entirely.
	 */
	public void updateGroupsAndContacts(List<ContactsGroup> groups, List<ContactsInfo> contacts, String LoginEmail) {
		DbUtils bookUtils = MyApplication.getInstance().getDbUtilsByEmail(LoginEmail);
		try {
			if (null != groups && groups.size() > 0) {
				bookUtils.updateAll(groups);
			}
			if (null != contacts && contacts.size() > 0) {
				bookUtils.updateAll(contacts);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each non-null entry, saves the contact now through saveContact, then queues tasks that
	 * save the linked user and its mark in the background. contactsUpdateList itself must not be
	 * null.
	 */
	public void applyContactUpdates(ContactsUpdateList contactsUpdateList, String LoginEmail) {

		List<ContactUpdateInfo> contactlist = contactsUpdateList.getContactlist();
		if (null != contactlist && contactlist.size() > 0) {
			for (ContactUpdateInfo info : contactlist) {
				if (null == info) {
					continue;
				}
				saveContact(info.generateContactsInfo(), LoginEmail);
				MyApplication.getInstance().getTaskWorker().enqueue(new SaveUserHandler(info.generateLinkUser(), MyApplication.getInstance()));
				MyApplication.getInstance().getTaskWorker().enqueue(new UpdateLinkMarkHandler(MyApplication.getInstance(), info.generateContactMark()));
			}
		}

	}

	/**
	 * Writes to the current user's database rather than one chosen by a login email.
	 */
	public void saveLinkUser(LinkUser linkUser) {
		DbUtils bookUtils = MyApplication.getInstance().getCurrentDbUtils();
		try {
			bookUtils.configAllowTransaction(true);
			bookUtils.saveOrUpdate(linkUser);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether the address is in the current user's address book (not deleted).
	 */
	public boolean containsContact(String contactEmail) {
		// Requires a current user; the check runs against that user's database and ignores
		// soft-deleted rows.
		return findContactByEmail(contactEmail, MyApplication.getInstance().getCurrentUser().getEmail()) != null;
	}

	/**
	 * Adds the contact with address contactEmail to the current user's address book.
	 */
	public void addContact(ContactsInfo contactsInfo, String contactEmail) {
		// Overwrites the email on the passed object before saving, so the caller's object is
		// changed and must not be null.
		contactsInfo.setEmail(contactEmail);
		saveContact(contactsInfo, MyApplication.getInstance().getCurrentUser().getEmail());
	}
}
