/*
 * Reads and writes the signed-in user records and the per-account friend (LinkUser) records in
 * local xUtils databases, merges friends with their remark (ContactMark) rows, sends remark edits
 * to the server, and imports address-book emails from the Android contacts provider. UserLocal
 * rows live in the common database, while LinkUser, ContactMark and ContactsInfo rows come from a
 * database chosen by account email or from the current account's database. Database errors are
 * printed and become null, false or a fallback value instead of being thrown. Imported contacts
 * and changed remark names are saved in the background through the application's task worker.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.callback.GsonCallback;
import com.fendanix.hiibook.entitys.ContactMark;
import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.PersonMarkInfoChangeEvent;
import com.fendanix.hiibook.model.PersonDetailModel;
import com.fendanix.hiibook.okhttp.OkHttpUtils;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.tasks.UpdateLinkMarkHandler;
import com.fendanix.hiibook.utils.EmailUtils;
import com.fendanix.hiibook.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：关于好友的CURD操作
 */
public class PersonController {
    /**
     * Single shared instance, created by the first getInstance call.
     */
    private static PersonController instance;
    /**
     * Kept from the first getInstance call. Several methods cast it to MyApplication, so that
     * first context must be the application object or those methods throw ClassCastException.
     */
    private            Context       context;
    private static final String TAG = "PersonController";

    private PersonController(Context context) {
        this.context = context;
    }

    /**
     * Contexts passed after the first call are ignored, because the existing instance is returned
     * unchanged.
     */
    public static PersonController getInstance(Context context) {
        if (instance == null) {
            instance = new PersonController(context);
        }
        return instance;
    }

    //======================================================================
    public UserLocal getLocalUser() {
        // Returns the first UserLocal row in the common database, with no filter or ordering, or
        // null when the table is empty or the query fails.
        UserLocal userLocal = null;
        try {
            userLocal = MyApplication.getInstance().getCommonDbUtils().findFirst(Selector.from(UserLocal.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }

    /**
     * Looks up the common-database UserLocal whose email matches exactly, giving null when there
     * is none or on a DbException.
     */
    public UserLocal getLocalUserByEmail(String email) {
        UserLocal userLocal = null;
        try {
            userLocal = MyApplication.getInstance().getCommonDbUtils().findFirst(Selector.from(UserLocal.class).where("email", "=", email));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }

    /**
     * If several rows share the status, which one comes back depends on the database's row order.
     */
    public UserLocal getLocalUserByStatus(int status) {
        UserLocal userLocal = null;
        try {
            userLocal = MyApplication.getInstance().getCommonDbUtils().findFirst(Selector.from(UserLocal.class).where("status", "=", status));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }
    /**
     * Both conditions must hold (AND), so a row with the right mailUuid but another status gives
     * null.
     */
    public UserLocal getLocalUserByMailUuidAndStatus(String mailUuid,int status) {
        UserLocal userLocal = null;
        try {
            userLocal = MyApplication.getInstance().getCommonDbUtils().findFirst(Selector.from(UserLocal.class)
                    .where("mailUuid", "=", mailUuid)
                    .and("status", "=", status));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }
    /**
     * Same as the mailUuid variant, but keyed by email.
     */
    public UserLocal getLocalUserByEmailAndStatus(String email,int status) {
        UserLocal userLocal = null;
        try {
            userLocal = MyApplication.getInstance().getCommonDbUtils().findFirst(Selector.from(UserLocal.class)
                    .where("email", "=", email)
                    .and("status", "=", status));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }
    /**
     * Returns every UserLocal with the status; a DbException leaves the result null.
     */
    public List<UserLocal> getLocalUsersByStatus(int status) {
        List<UserLocal> userLocal = null;
        try {
            userLocal = MyApplication.getInstance().getCommonDbUtils().findAll(Selector.from(UserLocal.class).where("status", "=", status));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }
    /**
     * Reads every LinkUser row from the given account's database, soft-deleted ones included.
     */
    public List<LinkUser> getLinkUsers(String accountEmail) {
        List<LinkUser> userLocal = null;
        try {
            userLocal = ((MyApplication) context).getDbUtilsByEmail(accountEmail).findAll(Selector.from(LinkUser.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }
    /** 获取活动状态的人 */
    public List<LinkUser> getActiveLinkUsers(String accountEmail) {
        List<LinkUser> userLocal = null;
        try {
            // Keeps only rows whose isUserDlete column equals "0"; deleteLinkUser sets that flag
            // to 1, so deleted friends drop out here.
            userLocal = ((MyApplication) context).getDbUtilsByEmail(accountEmail).findAll(Selector.from(LinkUser.class).where("isUserDlete", "=", "0"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }

    /** 获取与某个email在当前账号下的数据 */
    public LinkUser getLinkUserByEmail(String email) {
        LinkUser userLocal = null;
        try {
            // Unlike getLinkUserFromAccount, this always reads the current account's database
            // rather than one picked by email.
            userLocal = MyApplication.getInstance().getCurrentDbUtils().findFirst(Selector.from(LinkUser.class).where("email", "=", email));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userLocal;
    }

    /**
     * 获取联系人的信息
     * 首先获取联系人表中的数据，然后获取好友中的数据，然后根据不同的状态返回数据
     */
    public ContactsInfo getContactsInfo(String email, String accountEmail) {
        // Lookup order is a ContactsInfo row for the email not marked isdeleted = 1, then a
        // LinkUser converted by generateContactsInfo, then a new placeholder, so the result is
        // never null.
        ContactsInfo contactsInfo = null;
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(accountEmail);
        try {
            contactsInfo = dbUtils.findFirst(Selector.from(ContactsInfo.class).where("email", "=", email)
                    .and("isdeleted", "<>", "1"));
            // Only reached when no live contact row exists; a LinkUser found here returns at once
            // and skips the placeholder below.
            if (contactsInfo == null) {
                LinkUser linkUser = dbUtils.findFirst(Selector.from(LinkUser.class).where("email", "=", email));
                if (linkUser != null) {
                    return linkUser.generateContactsInfo();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (contactsInfo == null) {
            contactsInfo = new ContactsInfo();
            contactsInfo.setEmail(email);
            contactsInfo.setUserName(email);
        }
        return contactsInfo;
    }

    public LinkUser getLinkUserFromAccount(String email, String accountEmail) {
        LinkUser user = null;
        try {
            user = MyApplication.getInstance().getDbUtilsByEmail(accountEmail).findFirst(Selector.from(LinkUser.class).where("email", "=", email));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    //======================================================================
    /** 获取联系人详情，包括备注信息，分组信息等 */
    public PersonDetailModel getPersonDetail(String personMail, String accountEmail) {
        // Starts empty. contactsGroup is filled on every path, but linkUser is set only when the
        // person is found among friends or among the contacts.
        PersonDetailModel personDetailModel = new PersonDetailModel();
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(accountEmail);
        // The left join keeps friends without a remark, whose cm columns come back null. The join
        // matches on email only, without the host filter used in getLinkUserWithMark, and
        // cm.hostEmail is read back under its alias cmHostEmail.
        String sql = "select user.* from (select u.*,cm.toemail toemail,cm.describes describes,cm.filename filename,cm.imgKey imgKey,cm.rname rname,cm.hostEmail cmHostEmail from " +
                "com_fendanix_hiibook_entitys_LinkUser u " +
                "left join " +
                "com_fendanix_hiibook_entitys_ContactMark cm " +
                "on (u.email=cm.toemail)) user where  user.email=?";
        try {
            DbModel dbModel = dbUtils.findDbModelFirst(new SqlInfo(sql, String.valueOf(personMail)));
            // No friend row, so fall back to the contacts tables and build a LinkUser from the
            // contact's email, name and head icon.
            if (dbModel == null) {
                //判断是否是联系人信息
                ContactsInfo contactsInfo = ContactsController.getInstance().findContactByEmail(personMail, accountEmail);
                if (contactsInfo != null) {
                    LinkUser linkUser = new LinkUser();
                    linkUser.setEmail(contactsInfo.getEmail());
                    linkUser.setMarkName(contactsInfo.getUserName()); //用户名字
                    linkUser.setPortraitPath(contactsInfo.getHeadIcon());

                    // Queued for saving on the task worker; this call does not wait for the save.
                    MyApplication.getInstance().getTaskWorker().enqueue(new SaveUserHandler(linkUser, MyApplication.getInstance()));
                    ContactsGroup contactsGroup = ContactsController.getInstance().findGroupByContactEmail(personMail, accountEmail);
                    // A remark carrying the contact's name is queued only when that name is
                    // non-empty.
                    if (!TextUtils.isEmpty(linkUser.getMarkName())) {
                        ContactMark contactMark = new ContactMark();
                        contactMark.setToemail(linkUser.getEmail());
                        contactMark.setRname(linkUser.getMarkName());
                        MyApplication.getInstance().getTaskWorker().enqueue(new UpdateLinkMarkHandler(MyApplication.getInstance(), contactMark));
                    }
                    personDetailModel.contactsGroup = contactsGroup;
                    personDetailModel.linkUser = linkUser;
                }
            } else {
                // Friend row found, so the LinkUser columns are copied out of the joined result by
                // column name.
                LinkUser linkUser = new LinkUser();
                linkUser.setEmail(dbModel.getString("email"));
                linkUser.setInLink(dbModel.getBoolean("isInLink"));
                linkUser.setPortraitPath(dbModel.getString("portraitPath"));
                linkUser.setRole(dbModel.getInt("role"));
                linkUser.setUserName(dbModel.getString("userName")); //用户名字
                linkUser.setMarkName(dbModel.getString("markName"));
                linkUser.setSignature(dbModel.getString("signature"));
                linkUser.setComments(dbModel.getString("comments"));

                String linkEmail = dbModel.getString("toemail");
                // A non-empty toemail means a ContactMark row joined; otherwise the user keeps its
                // own markName and gets no ContactMark.
                if (!TextUtils.isEmpty(linkEmail)) {
                    ContactMark contactMark = new ContactMark();
                    contactMark.setToemail(linkEmail);
                    contactMark.setDescribes(dbModel.getString("describes"));
                    contactMark.setFilename(dbModel.getString("filename"));
                    contactMark.setImgKey(dbModel.getString("imgKey"));
                    contactMark.setRname(dbModel.getString("rname"));
                    contactMark.setHostEmail(dbModel.getString("cmHostEmail"));

                    linkUser.setContactMark(contactMark);
                    // When the remark name is non-empty and differs from the stored markName, the
                    // user is re-saved with the remark name so the friend row catches up with the
                    // remark.
                    if (!TextUtils.isEmpty(contactMark.getRname())
                            && !contactMark.getRname().equals(linkUser.getMarkName())) {
                        //备注与本地不一致时同步保存
                        linkUser.setMarkName(contactMark.getRname());
                        MyApplication.getInstance().getTaskWorker().enqueue(new SaveUserHandler(linkUser, MyApplication.getInstance()));
                    }
                    // Runs whenever a mark joined, so the returned markName is always the mark's
                    // rname, even when rname is empty.
                    linkUser.setMarkName(contactMark.getRname());
                }
                ContactsGroup contactsGroup = ContactsController.getInstance().findGroupByContactEmail(personMail, accountEmail);
                personDetailModel.contactsGroup = contactsGroup;
                personDetailModel.linkUser = linkUser;
                return personDetailModel;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Reached when no friend row exists (whether or not a contact was found) or when the query
        // threw; the group is looked up either way.
        ContactsGroup contactsGroup = ContactsController.getInstance().findGroupByContactEmail(personMail, accountEmail);
        personDetailModel.contactsGroup = contactsGroup;
        return personDetailModel;
    }

    /** 获取联系人包含备注的信息 */
    public LinkUser getLinkUserWithMark(String personMail) {
        // The host is the signed-in user's email, and the join below only takes remarks written by
        // that host.
        String host = ((MyApplication) context).getCurrentUser().getEmail(); //就是本人

        String sql = "select u.*,cm.toemail toemail,cm.describes describes,cm.filename filename,cm.imgKey imgKey,cm.rname rname,cm.hostEmail cmHostEmail from " +
                "com_fendanix_hiibook_entitys_LinkUser u " +
                "left join " +
                "com_fendanix_hiibook_entitys_ContactMark cm " +
                "on (u.email=cm.toemail and cm.hostEmail=?)"; //这里是用host不是mail
        // The first placeholder binds the host in the join and the second binds the person's
        // email, so the SqlInfo arguments must stay in that order.
        String string = "select user.* from (" + sql + ") user where  user.email=?";
        try {
            DbModel dbModel = MyApplication.getInstance().getCurrentDbUtils().findDbModelFirst(
                    new SqlInfo(string, String.valueOf(host), String.valueOf(personMail)));
            // Null is returned when the person has no LinkUser row or the query fails; a mark is
            // attached only when one joined for this host.
            if (dbModel != null) {
                LinkUser linkUser = new LinkUser();
                linkUser.setEmail(dbModel.getString("email"));
                linkUser.setInLink(dbModel.getBoolean("isInLink"));
                linkUser.setPortraitPath(dbModel.getString("portraitPath"));
                linkUser.setRole(dbModel.getInt("role"));
                linkUser.setUserName(dbModel.getString("userName")); //用户名字
                linkUser.setMarkName(dbModel.getString("markName"));
                linkUser.setSignature(dbModel.getString("signature"));
                linkUser.setComments(dbModel.getString("comments"));

                String linkEmail = dbModel.getString("toemail");
                if (!TextUtils.isEmpty(linkEmail)) {
                    ContactMark contactMark = new ContactMark();
                    contactMark.setToemail(linkEmail);
                    contactMark.setDescribes(dbModel.getString("describes"));
                    contactMark.setFilename(dbModel.getString("filename"));
                    contactMark.setImgKey(dbModel.getString("imgKey"));
                    contactMark.setRname(dbModel.getString("rname"));
                    contactMark.setHostEmail(dbModel.getString("cmHostEmail"));

                    linkUser.setContactMark(contactMark);
                    // The remark name replaces markName unconditionally, and unlike
                    // getPersonDetail nothing is saved back.
                    linkUser.setMarkName(contactMark.getRname());
                }
                return linkUser;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    //======================================================================

    /** 保存用户信息，更新操作和存储操作均在此处完成 */
    public boolean saveLinkUser(LinkUser user) {
        // Upserts by email in the current account's database. Returns false for a null user, an
        // empty email or a DbException, and true otherwise.
        try {
            if (user != null) {
                if (TextUtils.isEmpty(user.getEmail())) {
                    return false;
                }
                LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                        .where("email", "=", user.getEmail()));
                // Merges into the stored row instead of overwriting it. Portrait, thumbnail and
                // markName change only when the new value is non-empty, while userName and
                // signature are always replaced, even by null. A user not yet stored is saved
                // exactly as given.
                if (linkUser != null) { //更新
                    if (!TextUtils.isEmpty(user.getPortraitPath()))
                        linkUser.setPortraitPath(user.getPortraitPath());
                    if (!TextUtils.isEmpty(user.getThumbnail()))
                        linkUser.setThumbnail(user.getThumbnail());
                    linkUser.setUserName(user.getUserName()); //用户名字
                    // An incoming role of 1 never overwrites the stored role and any other value
                    // does; for example, stored 2 with incoming 1 stays 2.
                    if (user.getRole() != 1)
                        linkUser.setRole(user.getRole());
                    linkUser.setSignature(user.getSignature());
                    // Once the stored row is flagged as a phone contact it stays flagged; an
                    // unflagged row takes the incoming flag.
                    if (!linkUser.isPhoneContact())
                        linkUser.setPhoneContact(user.isPhoneContact());
                    if (!TextUtils.isEmpty(user.getMarkName()))
                        linkUser.setMarkName(user.getMarkName());
                    ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(linkUser);
                } else {
                    //存储
                    ((MyApplication) context).getCurrentDbUtils().save(user);
                }
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     *  删除一个联系人
     */
    public boolean deleteLinkUser(LinkUser user) {
        // Soft delete: the row stays in place and its isUserDlete flag is set to 1.
        try {
            if (user != null) {
                if (TextUtils.isEmpty(user.getEmail())) {
                    return false;
                }
                // Only users that already exist by email are flagged; unknown ones return false
                // and nothing is stored.
                LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                        .where("email", "=", user.getEmail()));
                if (linkUser != null) { //更新
                    // The flag is set on the caller's object, and that object, not the row just
                    // read, is passed to saveOrUpdate.
                    user.setIsUserDlete(1);
                    ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(user);
                } else {
                    //不存在不自动存储
                    return false;
                }
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Upserts a UserLocal by email in the common database; unlike saveLinkUser, an empty email is
     * not rejected before the lookup.
     */
    public boolean saveLocalUser(UserLocal user) {
        try {
            if (user != null) {
                UserLocal userLocal = ((MyApplication) context).getCommonDbUtils().findFirst(Selector.from(UserLocal.class)
                        .where("email", "=", user.getEmail()));
                // Token, signature, openid and portrait change only when the incoming value is
                // non-empty; userName is always replaced.
                if (userLocal != null) { //更新
                    if (!TextUtils.isEmpty(user.getPortraitPath()))
                        userLocal.setPortraitPath(user.getPortraitPath());
                    if (!TextUtils.isEmpty(user.getThumbnail()))
                        userLocal.setPortraitPath(user.getThumbnail());
                    if (!TextUtils.isEmpty(user.getToken()))
                        userLocal.setToken(user.getToken());
                    userLocal.setUserName(user.getUserName()); //用户名字
                    if (!TextUtils.isEmpty(user.getSignature()))
                        userLocal.setSignature(user.getSignature());
                    if (!TextUtils.isEmpty(user.getOpenid()))
                        userLocal.setOpenid(user.getOpenid());
                    ((MyApplication) context).getCommonDbUtils().saveOrUpdate(userLocal);
                } else {
                    //存储
                    ((MyApplication) context).getCommonDbUtils().save(user);
                }
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新备注和描述信息，图像有变化时先上传图像再提交备注
     */
    public void updateContactMark(boolean imageChanged, final ContactMark contactMark) {
        // Each of the three paths ends in one PersonMarkInfoChangeEvent: 0 after a response, 1
        // after an error or a failed upload. If the image changed and imgKey is empty, an empty
        // filename is sent; if the image changed and imgKey is set, the image is uploaded first;
        // otherwise no filename parameter is sent.
        if (imageChanged && TextUtils.isEmpty(contactMark.getImgKey())) {
            Log.info(TAG, "修改图像为Null");
            // All three paths post to the same /secret/updateContacts endpoint with toemail, rname
            // and describes.
            OkHttpUtils.post(Constant.SERVER_URL + "/secret/updateContacts")
                    .tag(TAG)
                    .params("toemail", contactMark.getToemail())
                    .params("rname", contactMark.getRname())
                    .params("describes", contactMark.getDescribes())
                    .params("filename", "")
                    .setCertificates()
                    .execute(new GsonCallback<String>(String.class, context) {
                        @Override
                        public void onError(boolean success, Call call, @Nullable Response response, @Nullable Exception error) {
                            // The base callback's error handling runs before the event is posted.
                            super.onError(success, call, response, error);
                            EventBus.getDefault().post(new PersonMarkInfoChangeEvent(1));
                        }

                        @Override
                        public void onResponse(boolean success, String response, Request request, @Nullable Response error) {
                            EventBus.getDefault().post(new PersonMarkInfoChangeEvent(0));
                        }
                    });
        } else if (!TextUtils.isEmpty(contactMark.getImgKey()) && imageChanged) {
            Log.info(TAG, "需要上传图像");
            // The update request is sent only from onSuccess, so nothing reaches the server when
            // the upload fails; the imgKey becomes the filename parameter.
            FileUpdownController.getInstance(context).uploadImage(contactMark.getFilename(), contactMark.getImgKey(), true, new FileUpdownController.NettyFileSendListener() {
                // Progress is ignored; only success and failure drive the result.
                @Override
                public void onProgress(String fileName, boolean direction, Long currentSsize, int format, Object arg, Object head) {


                }

                @Override
                public void onSuccess(Message msg, String fileUUID, String local, Object arg, Object head) {
                    OkHttpUtils.post(Constant.SERVER_URL + "/secret/updateContacts")
                            .tag(TAG)
                            .params("toemail", contactMark.getToemail())
                            .params("rname", contactMark.getRname())
                            .params("describes", contactMark.getDescribes())
                            .params("filename", contactMark.getImgKey())
                            .setCertificates()
                            .execute(new GsonCallback<String>(String.class, context) {
                                @Override
                                public void onError(boolean success, Call call, @Nullable Response response, @Nullable Exception error) {
                                    super.onError(success, call, response, error);
                                    EventBus.getDefault().post(new PersonMarkInfoChangeEvent(1));
                                }

                                @Override
                                public void onResponse(boolean success, String response, Request request, @Nullable Response error) {
                                    EventBus.getDefault().post(new PersonMarkInfoChangeEvent(0));
                                }
                            });
                }

                @Override
                public void onFailure(String fileName, String failure, Object arg, Object head) {
                    // An upload failure reports 1 without calling the update endpoint.
                    EventBus.getDefault().post(new PersonMarkInfoChangeEvent(1));
                }
            });
        } else {
            // This branch also covers imageChanged being false while imgKey is set, and in that
            // case the filename is left out.
            Log.info(TAG, "不需要处理图像");
            //不需要处理图像
            OkHttpUtils.post(Constant.SERVER_URL + "/secret/updateContacts")
                    .tag(TAG)
                    .params("toemail", contactMark.getToemail())
                    .params("rname", contactMark.getRname())
                    .params("describes", contactMark.getDescribes())
                    .setCertificates()
                    .execute(new GsonCallback<String>(String.class, context) {
                        @Override
                        public void onError(boolean success, Call call, @Nullable Response response, @Nullable Exception error) {
                            super.onError(success, call, response, error);
                            EventBus.getDefault().post(new PersonMarkInfoChangeEvent(1));
                        }

                        @Override
                        public void onResponse(boolean success, String response, Request request, @Nullable Response error) {
                            EventBus.getDefault().post(new PersonMarkInfoChangeEvent(0));
                        }
                    });
        }

    }

    //=====================================加载手机里头的好友=====================================================
    /**
     * 加载手机中所有的好友信息，分页处理
     * 按邮件排序
     */
    public List<LinkUser> loadPhoneContacts(int limit, int currentPage) throws Exception {
        // Returns one page of address-book emails sorted by address, and throws when the contacts
        // provider reports no contacts at all.
        Log.info(TAG, "start find currentPage:" + currentPage);
        List<LinkUser> userList = new ArrayList<>();
        String emailColumns[] = new String[]{ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME};

        //查出联系人总量：
        String contactColumns[] = new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };
        // The count query asks for at most one row, so total is 0 or 1 and only shows whether any
        // contact exists; when the cursor is null the check is skipped.
        String order = "_id limit 1 offset " + 0;
        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, contactColumns, null, null, order);
        if (cur != null) {
            int total = cur.getCount();
            cur.close();
            if (total < 1) {
                throw new Exception("no person");
            }
        }
        String sortOrder = ContactsContract.CommonDataKinds.Email.DATA + " COLLATE LOCALIZED asc ";//排序
        // Pages are zero-based: limit 20 with currentPage 2 gives "limit 20 offset 40", which is
        // rows 41 to 60.
        String limitString = " limit " + limit + " offset " + (limit * currentPage);
        sortOrder = sortOrder + limitString;
        // Excludes rows whose address column data1 is an empty string.
        String whereString = "data1" + "<> \"\"";
        // Column indexes below follow the order of emailColumns: 1 is the address and 2 is the
        // display name.
        cur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailColumns, whereString, null, sortOrder);
        if (cur != null) {
            while (cur.moveToNext()) {
                String email = cur.getString(1);
                String contactName = cur.getString(2);
                //取得名字
                Log.info(TAG, email);
                //移除不是标准邮件的数据
                if (EmailUtils.checkEmail(email) != null) {
                    // A non-null result from checkEmail rejects the entry, so it is neither
                    // returned nor saved.
                    continue;
                }

                LinkUser linkUser = new LinkUser();
                linkUser.setEmail(email);
                linkUser.setMarkName(contactName);
                linkUser.setPhoneContact(true);
                //从数据库中找到这个用户中存储的名字信息
                if (TextUtils.isEmpty(linkUser.getMarkName())) {
                    // The stored name and portrait are read only when the address book has no
                    // display name for this email.
                    LinkUser storedUser = MyApplication.getInstance().getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                            .where("email", "=", linkUser.getEmail()));
                    if (storedUser != null) {
                        //拿到Mark
                        linkUser.setMarkName(storedUser.getMarkName());
                        //拿到头像
                        linkUser.setPortraitPath(storedUser.getPortraitPath());
                    }
                }
                // Each accepted entry is also queued for saving, so those saves may still be
                // pending when the list is returned.
                userList.add(linkUser);

                ((MyApplication) context).getTaskWorker().enqueue(new SaveUserHandler(linkUser, context));

            }
            cur.close();
        }
        return userList;
    }

    /**
     * 加载手机中所有的好友信息
     * 先找到表中Name，然后找到与Name关联的所有email
     */
    public List<LinkUser> loadAllPhoneContacts() {
        // Walks every contact and then queries that contact's emails by CONTACT_ID, producing one
        // LinkUser per accepted address, named with the contact's display name.
        List<LinkUser> userList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // A null cursor or an exception from the first query gives an empty list.
            if (cursor == null) {
                return userList;
            }
        } catch (Exception e) {
            Log.info(TAG, e.getMessage(), e);
            return userList;
        }
        // The indexes stay 0 when the cursor is empty, but the loop below then never runs.
        int _ID = 0;
        int DISPLAY_NAME = 0;
        //动态获取数据列的对应index
        if (cursor.getCount() > 0) {
            _ID = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            DISPLAY_NAME = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        }
        //准备好姓名和id
        String contactId = "";
        String contactName = "";
        while (cursor.moveToNext()) {
            contactId = cursor.getString(_ID);
            contactName = cursor.getString(DISPLAY_NAME);
            Log.info(TAG, contactId + " " + contactName);
            //读取邮箱列表
            String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId;
            // One email query is made per contact, with the contact id concatenated into the
            // selection.
            Cursor emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null, selection, null, null);
            if (emailCursor != null) {
                int DATA_INDEX = 0;
                if (emailCursor.getCount() > 0) {
                    DATA_INDEX = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                }
                while (emailCursor.moveToNext()) {
                    String emailAddress = emailCursor.getString(DATA_INDEX);
                    Log.info(TAG, emailAddress);
                    //移除不是标准邮件的数据
                    if (EmailUtils.checkEmail(emailAddress) != null) {
                        // Rejected addresses are skipped without saving; a contact with two valid
                        // addresses yields two LinkUsers sharing one name.
                        continue;
                    }
                    LinkUser linkUser = new LinkUser();
                    linkUser.setMarkName(contactName);
                    linkUser.setEmail(emailAddress);
                    linkUser.setPhoneContact(true);
                    userList.add(linkUser);
                    ((MyApplication) context).getTaskWorker().enqueue(new SaveUserHandler(linkUser, context));
                }
                emailCursor.close();
            }
        }
        cursor.close();
        return userList;
    }


}
