/*
 * Reads and writes a signed-in account's contacts and contact groups in that account's own
 * database; the data methods get the DbUtils for curEmail from MyApplication. Contacts are tied to
 * groups by a shared groupCode column, but callers name groups by groupId. So the group-scoped
 * reads first turn the groupId into a groupCode, through groupCodeOf or a subquery. Several
 * queries also join the LinkUser table by email to fill in names and icons. Every DbException is
 * caught and printed, and value-returning methods then return their starting value: 0, false, null
 * or an empty list.
 */
package com.fendanix.hiibook.controller;

import android.database.Cursor;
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
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.model.ContactsGroupCountData;

import java.util.ArrayList;
import java.util.List;

public class ContactsBookController {
    public static final String TAG = "ContactsBookController";
    private static ContactsBookController instance = null;
    /**
     * groupId that hasDefaultGroup searches for.
     */
    private static final int DEFAULT_GROUP_ID = 0;

    /**
     * Lazily creates one shared controller; synchronized so two threads making the first call at
     * once cannot each build one.
     */
    public static synchronized ContactsBookController getInstance() {
        if (instance == null)
            instance = new ContactsBookController();
        return instance;
    }

    /**
     * Inserts or updates the group exactly as given; a null group is ignored.
     */
    public void saveGroup(ContactsGroup group, String curEmail) {
        if (group != null) {
            DbUtils currentDbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
            try {
                currentDbUtils.saveOrUpdate(group);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void saveContact(ContactsInfo info, String curEmail) {
        if (info != null) {
            // An empty curEmail skips the save entirely.
            if (!TextUtils.isEmpty(curEmail)) {
                DbUtils dbu = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
                try {
                    // Contacts are matched by email. Copying the stored row's id onto info makes
                    // saveOrUpdate update that row instead of adding a second contact with the
                    // same email.
                    ContactsInfo first = dbu.findFirst(Selector.from(ContactsInfo.class).where("email", "=", info.getEmail()));
                    if (first != null) {
                        info.setId(first.getId());
                    }

                    dbu.saveOrUpdate(info);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds only groups whose groupId is not stored yet, so groups that already exist keep their
     * stored values.
     */
    public void saveGroupsIfAbsent(List<ContactsGroup> groups, String curEmail) {
        if (groups != null && groups.size() > 0) {
            DbUtils dbu = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
            // The try wraps the whole loop, so one failing lookup or save stops the groups after
            // it from being processed.
            try {
                for (int i = 0; i < groups.size(); i++) {
                    ContactsGroup group = groups.get(i);
                    DbModel dbModel = dbu.findDbModelFirst(DbModelSelector.from(ContactsGroup.class).where("groupId", "=", group.getGroupId()));
                    if (dbModel == null) {
                        dbu.saveOrUpdate(group);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the whole list in one saveOrUpdateAll call; a null or empty list does nothing.
     */
    public void saveContacts(List<ContactsInfo> contacts, String curEmail) {
        if (contacts != null && contacts.size() > 0) {
            DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
            try {
                dbUtils.saveOrUpdateAll(contacts);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts by loading every contact whose groupCode matches the group's code and taking the list
     * size; a failed query leaves 0.
     */
    public int countContactsInGroup(int groupId, String curEmail) {
        int count = 0;
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        try {
            // groupCodeOf resolves the id first: for example, groupId 3 becomes the groupCode
            // stored on the group row whose groupId is 3.
            List<ContactsInfo> contacts = dbUtils.findAll(Selector.from(ContactsInfo.class).where("groupCode", "=", groupCodeOf(dbUtils, groupId)));
            if (contacts != null && contacts.size() > 0) {
                count = contacts.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts every stored contact, whatever its isdeleted value, by loading the whole table and
     * taking its size.
     */
    public int countContacts(String curEmail) {
        int count = 0;
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        try {
            List<ContactsInfo> contacts = dbUtils.findAll(Selector.from(ContactsInfo.class));
            if (contacts != null && contacts.size() > 0) {
                count = contacts.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns the group's contacts as stored, or null when the query fails.
     */
    public List<ContactsInfo> getContactsInGroup(int groupId, String curEmail) {
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        List<ContactsInfo> contacts = null;
        try {
            contacts = dbUtils.findAll(Selector.from(ContactsInfo.class).where("groupCode", "=", groupCodeOf(dbUtils, groupId)));

        } catch (DbException e) {
            e.printStackTrace();
        }

        return contacts;
    }

    /**
     * 取得不是联系人的LinkUser;
     *
     * @param curEmail
     * @return
     */
    public List<ContactsInfo> getLinkUsersNotInContacts(String curEmail) {
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        List<ContactsInfo> contacts = new ArrayList<>();
        try {
            // Picks LinkUsers whose email is not among the non-deleted contacts with groupCode
            // '0'. A LinkUser held as a contact in any other group, or only as a deleted contact,
            // is still returned.
            List<DbModel> dbModels = dbUtils.findDbModelAll(new SqlInfo("select email,portraitPath,thumbnail,userName,markName from com_fendanix_hiibook_entitys_LinkUser"
                    + " where email not in "
                    + " ( select email from com_fendanix_hiibook_entitys_ContactsInfo"
                    + " where isdeleted=0 and groupCode='0')"));

            if (dbModels != null) {
                for (DbModel dbModel : dbModels) {
                    ContactsInfo c = new ContactsInfo();
                    String email = dbModel.getString("email");
                    c.setEmail(email);

                    // The display name falls back from markName to userName to the email. For
                    // example, no markName and userName "Ann" gives "Ann".
                    if (!TextUtils.isEmpty(dbModel.getString("markName"))) {
                        c.setUserName(dbModel.getString("markName"));
                    } else if (!TextUtils.isEmpty(dbModel.getString("userName"))) {
                        c.setUserName(dbModel.getString("userName"));
                    } else {
                        c.setUserName(c.getEmail());
                    }

                    // The thumbnail is preferred as head icon; otherwise portraitPath is used,
                    // even when it is empty too.
                    if (!TextUtils.isEmpty(dbModel.getString("thumbnail"))) {
                        c.setHeadIcon(dbModel.getString("thumbnail"));
                    } else {
                        c.setHeadIcon(dbModel.getString("portraitPath"));
                    }
                    contacts.add(c);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Returns every contact row, or null on failure.
     */
    public List<ContactsInfo> getAllContacts(String curEmail) {
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        List<ContactsInfo> contacts = null;
        try {
            contacts = dbUtils.findAll(Selector.from(ContactsInfo.class));

        } catch (DbException e) {
            e.printStackTrace();
        }

        return contacts;
    }

    public List<ContactsGroup> getAllGroups(String curEmail) {
        List<ContactsGroup> groups = null;
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        try {
            // Passing false asks for ascending groupId order.
            groups = dbUtils.findAll(Selector.from(ContactsGroup.class).orderBy("groupId", false));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Deletes only the given group rows; contacts carrying those groups' groupCode are not changed
     * here.
     */
    public void deleteGroups(List<ContactsGroup> groups, String curEmail) {
        if (groups != null && groups.size() > 0) {
            DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
            try {
                dbUtils.deleteAll(groups);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteContacts(List<ContactsInfo> contacts, String curEmail) {
        if (contacts != null && contacts.size() > 0) {
            DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
            try {
                dbUtils.deleteAll(contacts);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteContact(ContactsInfo contact, String curEmail) {
        if (contact != null) {
            DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
            try {
                // Deletes by email rather than by id, so every stored row with that email is
                // removed.
                dbUtils.delete(ContactsInfo.class, WhereBuilder.b("email", "=", contact.getEmail()));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasDefaultGroup(String curEmail) {
        boolean result = false;
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        try {
            // A default group exists when some row has groupId 0; its name is only logged.
            DbModel dbModel = dbUtils.findDbModelFirst(DbModelSelector.from(ContactsGroup.class).where("groupId", "=", DEFAULT_GROUP_ID));
            if (dbModel != null) {
                result = true;
                LogUtils.d("DBModel groupName:" + dbModel.getString("groupName"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteAllContacts(String curEmail) {
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        try {
            // Empties the whole contacts table of this account.
            dbUtils.deleteAll(ContactsInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通讯录分组及每组的统计个数
     *
     * @param curEmail
     * @return
     */
    public List<ContactsGroupCountData> getGroupCounts(String curEmail) {
        List<ContactsGroupCountData> datas = new ArrayList<ContactsGroupCountData>();
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        try {
            // Inner join on groupCode, so a group with no contacts yields no row at all rather
            // than a count of 0. count(*) counts the joined contact rows, including deleted ones.
            Cursor cursor = dbUtils
                    .execQuery("select a.groupId,a.groupName,count(*) counts from com_fendanix_hiibook_entitys_ContactsGroup a,com_fendanix_hiibook_entitys_ContactsInfo b"
                            + " where a.groupCode=b.groupCode group by a.groupId,a.groupName");
            try {
                while (cursor.moveToNext()) {
                    int groupId = cursor.getInt(cursor.getColumnIndex("groupId"));
                    String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                    int counts = cursor.getInt(cursor.getColumnIndex("counts"));

                    ContactsGroupCountData data = new ContactsGroupCountData();
                    data.groupId = groupId;
                    data.groupName = groupName;
                    data.count = counts;
                    datas.add(data);
                }
            } finally {
                // Closing in finally releases the cursor even if reading a column throws.
                cursor.close();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return datas;
    }

    public ContactsGroup getGroupByEmail(String email, String curEmail) {
        ContactsGroup group = null;
        // The where on c.email keeps only groups that have a contact with that email, and the
        // first match is returned.
        String sql = "select g.* from com_fendanix_hiibook_entitys_ContactsGroup g left join com_fendanix_hiibook_entitys_ContactsInfo c on (g.groupCode == c.groupCode ) where c.email=?";
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        DbModel dbModelFirst;
        try {
            // String.valueOf turns a null email into the text "null", so the bound argument itself
            // is never null.
            dbModelFirst = dbUtils.findDbModelFirst(new SqlInfo(sql, String.valueOf(email)));
            if (dbModelFirst != null) {
                // Only groupId, groupName, id and isCanDelete are copied; groupCode and any other
                // group fields are not set here.
                group = new ContactsGroup();
                group.setGroupId(dbModelFirst.getInt("groupId"));
                group.setGroupName(dbModelFirst.getString("groupName"));
                group.setId(dbModelFirst.getInt("id"));
                group.setIsCanDelete(dbModelFirst.getInt("isCanDelete"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 把联系人移到默认分组
     */
    public void moveContactsToDefaultGroup(List<ContactsInfo> contacts, String curEmail) {
        if (contacts == null || contacts.size() == 0)
            return;

        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        for (int i = 0; i < contacts.size(); i++) {
            ContactsInfo ct = contacts.get(i);
            // Writes groupCode "0" onto the passed objects themselves, so callers see the change
            // even if the save then fails.
            ct.setGroupCode("0");
        }

        try {
            dbUtils.saveOrUpdateAll(contacts);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取得分组下包括用户的联系人，姓名
     *
     * @param curEmail
     * @return
     */
    public List<ContactsInfo> getContactsWithUserNamesInGroup(int groupId, String curEmail) {
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(curEmail);
        List<ContactsInfo> contacts = null;
        // The int groupId is concatenated into the SQL. The subquery maps it to the group's
        // groupCode, and the left join keeps contacts that have no LinkUser row.
        String sql = "select ct.*,lu.userName usName,lu.markName from com_fendanix_hiibook_entitys_ContactsInfo ct left join com_fendanix_hiibook_entitys_LinkUser lu on "
                + "  ct.email=lu.email where ct.groupCode=(select groupCode from com_fendanix_hiibook_entitys_ContactsGroup where groupId=" + groupId + ")";

        try {
            List<DbModel> dbs = dbUtils.findDbModelAll(new SqlInfo(sql));
            // An empty result returns null, not an empty list.
            if (dbs != null && dbs.size() != 0) {
                contacts = new ArrayList<ContactsInfo>();
                for (DbModel db : dbs) {
                    ContactsInfo ct = new ContactsInfo();
                    ct.setGroupCode(db.getString("groupCode"));
                    ct.setHeadIcon(db.getString("headIcon"));
                    ct.setId(db.getInt("id"));
                    ct.setEmail(db.getString("email"));
                    ct.setIsdeleted(db.getInt("isdeleted"));
                    // Name order: the LinkUser markName, then the contact's own userName, then the
                    // LinkUser userName selected as usName, then the email.
                    String userName = db.getString("markName");
                    if (TextUtils.isEmpty(userName))
                        userName = db.getString("userName");
                    if (TextUtils.isEmpty(userName))
                        userName = db.getString("usName");
                    if (TextUtils.isEmpty(userName))
                        userName = ct.getEmail();
                    ct.setUserName(userName);
                    contacts.add(ct);
                }

            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        return contacts;
    }

    /**
     * A contact belongs to a group by the group's groupCode; this finds the code of a groupId.
     */
    private String groupCodeOf(DbUtils dbUtils, int groupId) throws DbException {
        // Takes the first group with that groupId, or null when there is none.
        ContactsGroup group = dbUtils.findFirst(Selector.from(ContactsGroup.class).where("groupId", "=", groupId));
        return group == null ? null : group.getGroupCode();
    }
}
