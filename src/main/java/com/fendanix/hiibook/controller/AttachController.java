/*
 * Reads mail attachments from the local xUtils database. Two paged loaders map a category code
 * from 1 to 5 to a set of stored type values, fetch ten rows at a time and hand the result to an
 * AttachLocalgetListener. Four query methods run raw SQL that joins attachments to their messages
 * and keeps only the current account's inbox folder or folder -101, then return a list directly.
 * One shared instance keeps the Context from its first creation, and the paged loaders cast that
 * Context to MyApplication to reach the current database. Database errors are printed and
 * swallowed rather than thrown.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;

import com.fsck.k9.Account;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.DbTableName;
import com.fendanix.hiibook.controller.listener.AttachLocalgetListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.ArrayList;
import java.util.List;

/***
 * 资料存储类有关业务
 */
public class AttachController extends BaseController {
    private static final String TAG = "AttachController";

    /**
     * The single shared instance is created lazily and never replaced, so every later call uses
     * the Context given on the first call.
     */
    private static AttachController instance;


    /**
     * Returns the shared controller and builds it on the first call; once the instance exists, the
     * context argument is ignored.
     */
    public static AttachController getInstance(Context context) {
        if (instance == null && instance == null) {
            instance = new AttachController(context);
        }

        return instance;
    }

    /**
     * Private, so instances come only from getInstance; the context is later cast to
     * MyApplication, so it must be the application object.
     */
    private AttachController(Context context) {
        super(context);

    }

    /***
     * 根据附件类型分页查找附件
     *
     * @param user             用户
     * @param page             加载的页码
     * @param type             加载的类型
     * @param emailOneTableAll 是否包含全部类型的附件（为false时排除类型8）
     * @param listener         结果回调
     */
    public void loadAttachmentsFiltered(final UserLocal user, final int page, final int type, boolean emailOneTableAll, final int folderId, final AttachLocalgetListener listener) {
        // A null user still gets a callback, with page, type and folderId echoed and a null list,
        // so the caller hears back even though nothing is queried.
        if (user == null) {
            if (listener != null) {
                listener.onAttachmentsLoaded(user, page, 0, type, folderId, null);
            }
            return;
        }
        try {
            Selector selector;
            List<MailAttachment> mailAttachments = null;
            // Every branch filters by the user's email and isDelete 0, sorts by time descending
            // (the true flag of orderBy) and takes ten rows at offset page*10, so page is
            // zero-based: page 2 reads rows 20 to 29. A type outside 1 to 5 matches no case and
            // leaves mailAttachments null, which is still passed to the listener.
            switch (type) {
                case 1:
                    // When emailOneTableAll is true, category 1 takes every stored type; when it
                    // is false, the extra type <> 8 condition leaves type 8 rows out.
                    if (emailOneTableAll) {
                        selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).limit(10).offset(page * 10);
                    } else {
                        selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "<>", 8).limit(10).offset(page * 10);

                    }
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 2:
                    // Category 2 matches any of these eight stored type values through an IN
                    // condition.
                    int[] doc = new int[]{1, 2, 3, 4, 5, 6, 10, 11};
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "in", doc).limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 3:
                    // Category 3 matches the single type 7, passed as a string instead of an int
                    // array.
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "=", "7").limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 4:
                    // In this loader category 4 matches only type 9, whereas loadAttachmentsByType
                    // takes 8 and 9 for the same category.
                    int[] dcoPhoto = new int[]{9};
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "in", dcoPhoto).limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 5:
                    // Category 5 matches type 12 only.
                    int[] dcoVideo = new int[]{12};
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "in", dcoVideo).limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
            }
            // The listener's third argument is always 0 here, and folderId is not used in any
            // query; it is only echoed back.
            if (listener != null) {
                listener.onAttachmentsLoaded(user, page, 0, type, folderId, mailAttachments);
            }

        } catch (DbException e) {
            // On DbException the listener is never called, so a caller waiting on the callback
            // gets no result.
            e.printStackTrace();
        }
    }

    /**
     * Has the same paging and callback rules as loadAttachmentsFiltered but no option to drop type
     * 8: category 1 returns every type. A null user gets a null-list callback, an unknown type
     * gets a callback with null, and a DbException gets no callback at all.
     */
    public void loadAttachmentsByType(final UserLocal user, final int page, final int type, final int folderId, final AttachLocalgetListener listener) {
        if (user == null) {
            if (listener != null) {
                listener.onAttachmentsLoaded(user, page, 0, type, folderId, null);
            }
            return;
        }
        try {
            Selector selector;
            List<MailAttachment> mailAttachments = null;
            switch (type) {
                case 1:
                    // Page 0 gives the ten newest undeleted rows for this email, and page 1 the
                    // next ten.
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 2:
                    int[] doc = new int[]{1, 2, 3, 4, 5, 6, 10, 11};
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "in", doc).limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 3:
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "=", "7").limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 4:
                    // Category 4 here takes types 8 and 9 together.
                    int[] dcoPhoto = new int[]{8, 9};
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "in", dcoPhoto).limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
                case 5:
                    int[] dcoVideo = new int[]{12};
                    selector = Selector.from(MailAttachment.class).where("email", "=", user.getEmail()).and("isDelete", "=", "0").orderBy("time", true).and("type", "in", dcoVideo).limit(10).offset(page * 10);
                    mailAttachments = ((MyApplication) context).getCurrentDbUtils().findAll(selector);
                    break;
            }
            if (listener != null) {
                listener.onAttachmentsLoaded(user, page, 0, type, folderId, mailAttachments);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the attachments of inbox messages exchanged with one address, read from the database
     * chosen for the given user. The inbox folder id is looked up for the app's current account
     * through MessageLocalController, not for the user argument.
     */
    public List<MailAttachment> queryAttachmentsByContact(UserLocal user, String email) {

        Account account = MyApplication.getInstance().getCurrentAccount();
        // Requires a current account, since account is dereferenced without a check.
        long inboxFolderId = MessageLocalController.getInstance(MyApplication.getInstance()).getFolderId(account, account.getInboxFolderName());

        String sql = "select a.* from " + DbTableName.MAIL_ATTACHMENT_TABLE + " a left join " + "" + DbTableName.MAIL_MESSAGE_TABLE + "  m on  " +
                "(a.emailId = m.id) where m.isDelete=0 and m.isMail=1 and (m.receiver like ? or m.sender =?) " + " and a.isDelete" +
                "=0 " + "  and  (folderId='" + inboxFolderId + "' or folderId='-101') ";

        DbUtils dbuitls = MyApplication.getInstance().getDbUtilsByUser(user);
        List<MailAttachment> ls = new ArrayList<>();
        try {
            // Both placeholders are bound in order: the wrapped pattern for receiver, then the
            // bare address for sender.
            List<DbModel> dbms = dbuitls.findDbModelAll(new SqlInfo(sql, "%" + email + "%", email));
            // Each DbModel row is copied into a new MailAttachment by column name; all four query
            // methods copy the same eleven columns.
            for (DbModel dbm : dbms) {
                MailAttachment att = new MailAttachment();
                att.setEmail(dbm.getString("email"));
                att.setEmailId(dbm.getLong("emailId"));
                att.setStatus(dbm.getInt("status"));
                att.setName(dbm.getString("name"));
                att.setComeFrom(dbm.getString("comeFrom"));
                att.setId(dbm.getLong("id"));
                att.setTime(dbm.getLong("time"));
                att.setPlayTime(dbm.getLong("playTime"));
                att.setSize(dbm.getInt("size"));
                att.setPath(dbm.getString("path"));
                att.setType(dbm.getInt("type"));
                ls.add(att);
            }

        } catch (Exception e) {
            // Any exception is printed, and the list built so far is returned, which may be empty
            // or partial.
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Returns attachments of inbox messages whose themeUUid equals themeUuid, using the database
     * looked up by email; the inbox folder id still comes from the current account.
     */
    public List<MailAttachment> queryAttachmentsByTheme(String themeUuid, String email) {
        Account account = MyApplication.getInstance().getCurrentAccount();
        long inboxFolderId = MessageLocalController.getInstance(MyApplication.getInstance()).getFolderId(account, account.getInboxFolderName());

        String sql = "select a.* from " + DbTableName.MAIL_ATTACHMENT_TABLE + " a left join " + "" + DbTableName.MAIL_MESSAGE_TABLE + "  m on   (a.emailId = m.id) where m.isDelete=0 and m.isMail=1 and m.themeUUid=?  and a.isDelete=0   and  (folderId='" + inboxFolderId + "' or folderId='-101') ";
        DbUtils dbuitls = MyApplication.getInstance().getDbUtilsByEmail(email);
        List<MailAttachment> ls = new ArrayList<>();
        try {
            // The theme id is the only bound parameter.
            List<DbModel> dbms = dbuitls.findDbModelAll(new SqlInfo(sql, themeUuid));
            for (DbModel dbm : dbms) {
                MailAttachment att = new MailAttachment();
                att.setEmail(dbm.getString("email"));
                att.setEmailId(dbm.getLong("emailId"));
                att.setStatus(dbm.getInt("status"));
                att.setName(dbm.getString("name"));
                att.setComeFrom(dbm.getString("comeFrom"));
                att.setId(dbm.getLong("id"));
                att.setTime(dbm.getLong("time"));
                att.setPlayTime(dbm.getLong("playTime"));
                att.setSize(dbm.getInt("size"));
                att.setPath(dbm.getString("path"));
                att.setType(dbm.getInt("type"));
                ls.add(att);
            }


        } catch (Exception e) {
            // Errors yield only the rows collected before the failure.
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Returns every undeleted attachment of an undeleted inbox or folder -101 message in the
     * database for email. There is no paging or ordering clause, so row order is whatever SQLite
     * returns. Table names are written out literally here rather than taken from DbTableName.
     */
    public List<MailAttachment> queryInboxAttachments(String email) {
        Account account = MyApplication.getInstance().getCurrentAccount();
        long inboxFolderId = MessageLocalController.getInstance(MyApplication.getInstance()).getFolderId(account, account.getInboxFolderName());
        String sql = "select a.* from  com_fendanix_hiibook_entitys_MailAttachment a left join com_fendanix_hiibook_entitys_MailMessage m on \n" +
                " (a.emailId = m.id) where m.isDelete=0 and m.isMail=1 and (folderId='" + inboxFolderId + "' or folderId='-101') " +
                "and a.isDelete=0" + ";";
        DbUtils dbuitls = MyApplication.getInstance().getDbUtilsByEmail(email);
        List<MailAttachment> ls = new ArrayList<>();
        try {
            // The query has no placeholders, so no arguments are bound.
            List<DbModel> dbms = dbuitls.findDbModelAll(new SqlInfo(sql));
            for (DbModel dbm : dbms) {
                MailAttachment att = new MailAttachment();
                att.setEmail(dbm.getString("email"));
                att.setEmailId(dbm.getLong("emailId"));
                att.setStatus(dbm.getInt("status"));
                att.setName(dbm.getString("name"));
                att.setComeFrom(dbm.getString("comeFrom"));
                att.setId(dbm.getLong("id"));
                att.setTime(dbm.getLong("time"));
                att.setPlayTime(dbm.getLong("playTime"));
                att.setSize(dbm.getInt("size"));
                att.setPath(dbm.getString("path"));
                att.setType(dbm.getInt("type"));
                ls.add(att);
            }


        } catch (Exception e) {
            // On failure the caller receives whatever rows were mapped before it.
            e.printStackTrace();
        }
        return ls;
    }

    /**
     * Works like queryInboxAttachments but adds a.name LIKE %keyWord%, so the keyword matches
     * anywhere in the name: rep finds report.pdf. A percent sign or underscore inside keyWord acts
     * as a LIKE wildcard, and SQLite's LIKE ignores ASCII case by default.
     */
    public List<MailAttachment> searchAttachmentsByName(String email, String keyWord) {
        Account account = MyApplication.getInstance().getCurrentAccount();
        long inboxFolderId = MessageLocalController.getInstance(MyApplication.getInstance()).getFolderId(account, account.getInboxFolderName());
        String sql = "select a.* from  com_fendanix_hiibook_entitys_MailAttachment a left join com_fendanix_hiibook_entitys_MailMessage m on \n" +
                " (a.emailId = m.id) where m.isDelete=0 and m.isMail=1 and  (folderId='" + inboxFolderId + "' or folderId='-101') " +
                "and a.isDelete=0 " + " and a.name like ?;";
        DbUtils dbuitls = MyApplication.getInstance().getDbUtilsByEmail(email);
        List<MailAttachment> ls = new ArrayList<>();
        try {
            // String concatenation turns a null keyWord into the pattern %null%.
            List<DbModel> dbms = dbuitls.findDbModelAll(new SqlInfo(sql, "%" + keyWord + "%"));
            for (DbModel dbm : dbms) {
                MailAttachment att = new MailAttachment();
                att.setEmail(dbm.getString("email"));
                att.setEmailId(dbm.getLong("emailId"));
                att.setStatus(dbm.getInt("status"));
                att.setName(dbm.getString("name"));
                att.setComeFrom(dbm.getString("comeFrom"));
                att.setId(dbm.getLong("id"));
                att.setTime(dbm.getLong("time"));
                att.setPlayTime(dbm.getLong("playTime"));
                att.setSize(dbm.getInt("size"));
                att.setPath(dbm.getString("path"));
                att.setType(dbm.getInt("type"));
                ls.add(att);
            }


        } catch (Exception e) {
            // Errors return the partial list.
            e.printStackTrace();
        }
        return ls;
    }
}
