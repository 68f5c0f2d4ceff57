/*
 * Keeps the signed-in account's local copy of meetings and their members, replies, attachments and
 * voice media in SQLite through xUtils DbUtils, and reads it back for screens. Most lookups filter
 * on hostEmail, the owning account's email, so rows of several accounts can share one table.
 * Loaders run either on the calling thread or on ThreadPoolExcuteUtils workers, and report through
 * MeetMessageListener, MeetReplyMsg or MeetSearchMsgListener callbacks or through Handler
 * messages. Some member writes are not done here but queued on the application's task worker as
 * SaveUserHandler or DbUpdateObjHandler jobs. Unread state is the readState column of reply rows;
 * it is counted per meeting and cleared by the mark-read methods.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.activitys.AllPicCheckMeetActivity;
import com.fendanix.hiibook.controller.listener.MeetMessageListener;
import com.fendanix.hiibook.controller.listener.MeetReplyMsg;
import com.fendanix.hiibook.controller.listener.MeetSearchMsgListener;
import com.fendanix.hiibook.config.DbTableName;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.TopSetMeetEntity;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.MeetDeleteEvent;
import com.fendanix.hiibook.model.netclient.bean.MeetingMsgBean;
import com.fendanix.hiibook.model.netclient.bodys.DraftMeet;
import com.fendanix.hiibook.model.netclient.bodys.Meeting;
import com.fendanix.hiibook.model.netclient.bodys.User;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.model.viewbean.MeetPersonBean;
import com.fendanix.hiibook.model.viewbean.MeetUpdateBean;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.services.LinkUserUpdateService;
import com.fendanix.hiibook.tasks.SaveUserHandler;
import com.fendanix.hiibook.utils.FileTypeUtil;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.ThreadPoolExcuteUtils;
import com.fendanix.hiibook.utils.UmengUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 秘会及其消息的本地存储
 *
 */
public class MeetLocalController extends BaseController {

    private String TAG = "MeetLocalController";

    /**
     * The single shared controller, created lazily by getInstance and held in a static field
     * afterwards.
     */
    private static MeetLocalController instance;

    /**
     * Table name of MeetingReplyLinkLocal rows, used by the hand-built SQL in the unread summary,
     * the two mark-read updates and the picture lookup; Selector-based queries name the entity
     * class instead.
     */
    private String meetingReplyTable = "com_fendanix_hiibook_netclient_res_MeetingReplyLinkLocal";

    /**
     * Private, so instances come only from getInstance.
     */
    private MeetLocalController(Context context) {
        super(context);
        this.context2 = context;
    }

    /**
     * Builds the instance from the first caller's context and returns that same object on every
     * later call; the context passed on later calls is not used.
     */
    public static MeetLocalController getInstance(Context context) {
        if (instance == null) {
            if (instance == null) {
                instance = new MeetLocalController(context);
            }
        }
        return instance;
    }

    /**
     * One page load of the meeting list. loadMeetingPage sets user, page, byEmail and listener,
     * then hands it to the thread pool. run() reads the meeting rows, fills in members, host,
     * unread count, newest reply, top-set entry and draft for each, and calls
     * listener.onMeetsLoaded directly from the thread that runs it.
     */
    private class MyLocalRunnable implements Runnable {
        private MeetMessageListener listener;
        private UserLocal user;
        private boolean finished = false;
        private boolean byEmail = false;
        /**
         * Zero-based page index; outside byEmail mode, -1 asks for every qualifying meeting with
         * no paging at all.
         */
        private int page;
        /**
         * Rows per page. Page n skips n * 50 rows, so page 0 reads rows 0 to 49 and page 2 reads
         * rows 100 to 149.
         */
        private int pageSize=50;

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setUser(UserLocal user) {
            this.user = user;
        }

        public void setListener(MeetMessageListener listener) {
            this.listener = listener;
        }

        public boolean getByEmail() {
            return byEmail;
        }

        public void setByEmail(boolean byEmail) {
            this.byEmail = byEmail;
        }
        @Override
        public void run() {
            // Stays null when user is null, and the listener then receives a null list.
            List<MeetingLinkLocal> replys = null;
            try {
                if (user != null) {
                    // byEmail mode lists meetings whose creator email equals this account's email,
                    // so meetings the account started, newest localId first, with no status
                    // filter.
                    if (byEmail) {
                        replys = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingLinkLocal.class)
                                .where("email", "=", user.getEmail()).and("hostEmail", "=", user.getEmail()).orderBy("localId", true).limit(pageSize).offset(page * pageSize));
                    } else {
                        // page -1 returns every status 2 meeting of the account at once, ordered
                        // by longtime descending; the true flag of xUtils orderBy selects
                        // descending order.
                        if (page == -1) {
                            replys = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingLinkLocal.class)
                                    .where("hostEmail", "=", user.getEmail()).and("status", "=", 2).orderBy("longtime", true));
                        } else {
                            // Normal paging: status 2 meetings ordered by localId descending,
                            // pageSize rows starting at page * pageSize.
                            replys = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingLinkLocal.class)
                                    .where("hostEmail", "=", user.getEmail()).and("status", "=", 2).orderBy("localId", true).limit(pageSize).offset(page * pageSize));
                        }
                    }
                    if (replys != null) {
                        for (int i = 0; i < replys.size(); i++) {
                            // A meeting row without longtime gets the current time in memory only,
                            // so sorting and display have a value; the stored row is not updated
                            // here.
                            if (replys.get(i).getLongtime() == null) {
                                replys.get(i).setLongtime(System.currentTimeMillis());
                            }
                            // sendTime is overwritten with longtime, so the list shows the same
                            // time the rows were ordered by.
                            replys.get(i).setSendTime(replys.get(i).getLongtime());

                            //解析群聊人员
                            List<LinkUser> userList = GsonUtils.jsonToList(replys.get(i).getAllUsers(), LinkUser.class);
                            // Each parsed member is replaced by the stored LinkUser with the same
                            // email. A member with no LinkUser row ends up as a null entry in
                            // userList, whereas the host below gets an email-only placeholder.
                            if (userList != null && userList.size() > 0) {
                                replys.get(i).setUserList(userList);
                                for (int j = 0; j < replys.get(i).getUserList().size(); j++) {
                                    LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                                            .where("email", "=", replys.get(i).getUserList().get(j).getEmail()));
                                    replys.get(i).getUserList().set(j, linkUser);
                                }

                            }
                            //秘会发起人
                            LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                                    .where("email", "=", replys.get(i).getEmail()));
                            // No stored contact for the creator: a LinkUser holding only the email
                            // is set as host, so list entries always carry a host object.
                            if (linkUser == null) {
                                linkUser = new LinkUser();
                                linkUser.setEmail(replys.get(i).getEmail());
                            }
                            replys.get(i).setHostUser(linkUser);
                            //查找未读数目
                            int count = countUnreadOfMeeting(user, replys.get(i)).intValue();
                            replys.get(i).setMsgNum(count);

                            // The newest reply of the meeting by longtime, kept as the preview;
                            // null when the meeting has no replies, and then no attachments or
                            // sender are loaded.
                            MeetingReplyLinkLocal trueNew = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingReplyLinkLocal.class)
                                    .where("hostEmail", "=", user.getEmail())
                                    .and("meetingId", "=", replys.get(i).getMeetingId()).orderBy("longtime", true));
                            if (trueNew != null) {
                                // Only attachments of that reply are loaded; replyId -1 marks
                                // meeting-level attachments saved by saveMeeting, so those are
                                // excluded here.
                                List<MeetingAnnexsLocal> annexs = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                                        .where("localId", "=", trueNew.getLocalId()).and("replyId", "<>", "-1"));
                                trueNew.setMeetingAnnexs(annexs);


                                LinkUser replySender = PersonController.getInstance(context).getLinkUserByEmail(trueNew.getEmail());

                                trueNew.setLinkUser(replySender);
                            }

                            replys.get(i).setMeetRlyNew(trueNew);

                            // Attaches the TopSetMeetEntity for this account and meeting from
                            // TopSetController, so each list row carries its top-set state with
                            // it.
                            TopSetMeetEntity topSetMeetEntity = TopSetController.getInstance(context).getTopSetMeetEntity(user.getEmail(), replys.get(i).getMeetingId());
                            replys.get(i).setTopSetMeetEntity(topSetMeetEntity);

                            // Draft matched on meetId plus hostEmail; null when the meeting has no
                            // draft for this account.
                            DraftMeet draftMeet = ((MyApplication) context).getCurrentDbUtils()
                                    .findFirst(Selector.from(DraftMeet.class).where("meetId", "=", replys.get(i).getMeetingId()).and("hostEmail", "=", user.getEmail()));
                            replys.get(i).setDraftMeet(draftMeet);
                        }
                    }
                }
                // Called even when user is null, then with a null list; finished is passed to the
                // listener as it stands.
                if (listener != null) {
                    listener.onMeetsLoaded(user, replys, finished);
                }
            } catch (DbException e) {
                // On a database error the listener is not called at all, so a caller waiting on
                // onMeetsLoaded receives nothing for this page.
                e.printStackTrace();
            }
        }
    }


    private Context context2;

    /**
     * 查找第一个有未读消息的秘会
     *
     * @param user
     * @param handler
     * @param what
     * @return
     */
    public List<MeetingLinkLocal> queryUnreadMeetings(UserLocal user, Handler handler, int what) {
        // Holds at most one meeting, because the loop below stops at the first unread group whose
        // meeting row still exists.
        List<MeetingLinkLocal> meetingLinkLocals = new ArrayList<>();
        if (user != null) {
            try {
                // One DbModel per meetingId that has at least one unread reply (readState 0) for
                // this account.
                List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(Selector.from(MeetingReplyLinkLocal.class)
                        .where("hostEmail", "=", user.getEmail()).and("readState", "=", 0)
                        .groupBy("meetingId"));
                if (dbModels != null) {
                    for (int i = 0; i < dbModels.size(); i++) {
                        // getMeetingLink filters by the current user's email, not by the user
                        // argument; groups whose meeting row is missing are skipped and the next
                        // group is tried.
                        MeetingLinkLocal meetingLinkLocal = getMeetingLink(dbModels.get(i).getInt("meetingId"));
                        if (meetingLinkLocal != null) {
                            meetingLinkLocals.add(meetingLinkLocal);
                            break;
                        }
                    }
                    // The handler is messaged whenever the query returned a list, also when no
                    // meeting matched and the list is empty; the same list is returned to the
                    // caller too.
                    if (handler != null) {
                        Message message = new Message();
                        message.what = what;
                        message.obj = meetingLinkLocals;
                        handler.sendMessage(message);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return meetingLinkLocals;
    }

    /**
     * The current user's stored meetings that have unread replies, newest first, one row each:
     * the meeting's columns, its creator's userName and portraitPath, and msgNum, the count of
     * its unread replies.
     */
    public List<DbModel> getAllMeetNewMsg() {
        UserLocal user = ((MyApplication) context).getCurrentUser();
        // The inner join on replies drops meetings with no unread reply; the left join on contacts
        // keeps meetings whose creator has no LinkUser row, with null userName and portraitPath.
        // Grouping by meetingId turns count(*) into the unread count, so a meeting with three
        // unread replies yields one row with msgNum 3.
        String sql = "select m.meetingId, m.email, m.theme, m.phoneType, m.sendTime, m.status, m.allUsers,"
                + " m.localId, m.longtime, u.userName, u.portraitPath, count(*) msgNum"
                + " from " + DbTableName.meetingLinkLocalTable + " m join " + meetingReplyTable + " r on r.meetingId = m.meetingId"
                + " left join " + DbTableName.LINK_USER + " u on u.email = m.email"
                + " where r.readState = 0 and r.hostEmail = ? group by m.meetingId order by m.longtime desc";
        try {
            DbUtils dbUtils = ((MyApplication) context).getCurrentDbUtils();
            // All three tables are created first so the join does not fail on a database where one
            // of them was never written.
            dbUtils.createTableIfNotExist(MeetingLinkLocal.class);
            dbUtils.createTableIfNotExist(MeetingReplyLinkLocal.class);
            dbUtils.createTableIfNotExist(LinkUser.class);
            return dbUtils.findDbModelAll(new SqlInfo(sql, user.getEmail()));
        } catch (DbException e) {
            // Errors give an empty list rather than null, so callers can iterate the result
            // without a check.
            e.printStackTrace();
            return new ArrayList<DbModel>();
        }
    }

    /**
     * The meetingIds of the current user's unread replies, one row per meeting, sent to the
     * handler as a List of DbModel under what.
     */
    public void getAllLoclUnreadMeetRlymsg(Handler handler, int what) {
        // Needs a current user and a non-null handler; the rows are selected with groupBy on
        // meetingId from unread replies of this account.
        UserLocal user = ((MyApplication) context).getCurrentUser();
        try {
            List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(Selector.from(MeetingReplyLinkLocal.class)
                    .where("hostEmail", "=", user.getEmail()).and("readState", "=", 0)
                    .groupBy("meetingId"));
            // The message is sent with whatever the query returned, even an empty list; on a
            // database error no message is sent at all.
            Message message = new Message();
            message.what = what;
            message.obj = dbModels;
            handler.sendMessage(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户本地会议
     */
    public void loadMeetingPage(UserLocal user, int page, int pageSize,boolean byEmail, MeetMessageListener listener) {
        Log.info(TAG, "本地秘会开始查找页数："+page);
        // Returns at once; the result reaches the listener from the pool thread through
        // MyLocalRunnable, which reads 50 rows per page.
        MyLocalRunnable myLocalRunnable = new MyLocalRunnable();
        myLocalRunnable.setListener(listener);
        myLocalRunnable.setUser(user);
        myLocalRunnable.setPage(page);
        myLocalRunnable.setByEmail(byEmail);
        //任务放到任务队列
        ThreadPoolExcuteUtils.getInstance().execute(myLocalRunnable);
    }

    /**
     * Meeting 转换成 MeetingLink
     *
     * @param meeting
     * @return
     */
    public MeetingLinkLocal toMeetingLink(Meeting meeting) {
        // Returns null for a null meeting; otherwise a new MeetingLinkLocal that is not yet
        // stored.
        MeetingLinkLocal meetingLinkLocal = new MeetingLinkLocal();
        if (meeting == null) {
            return null;
        }
        // Without a current user, hostEmail stays unset on the result.
        UserLocal userLocal = ((MyApplication) context).getCurrentUser();
        meetingLinkLocal.setEmail(meeting.getEmail());
        meetingLinkLocal.setMeetingId(meeting.getMeetingId());
        meetingLinkLocal.setPhoneType(meeting.getPhoneType());
        meetingLinkLocal.setSendTime(meeting.getSendTime());
        meetingLinkLocal.setColor(meeting.getColor());
        meetingLinkLocal.setThemeImg(meeting.getThemeImg());
        meetingLinkLocal.setIsTemp(meeting.getIsTemp());
        if (userLocal != null) {
            meetingLinkLocal.setHostEmail(userLocal.getEmail());
        }
        // Members start empty, and allUsers holds the JSON of that empty list, so MyLocalRunnable
        // later parses a list instead of nothing.
        List<LinkUser> linkUsers = new ArrayList<>();
        meetingLinkLocal.setUserList(linkUsers);
        meetingLinkLocal.setAllUsers(GsonUtils.toJson(meetingLinkLocal.getUserList()));
        // longtime copies sendTime and status is fixed at 2, the status that the paged meeting
        // list filters on, so the meeting appears there once it is saved.
        meetingLinkLocal.setLongtime(meetingLinkLocal.getSendTime());
        meetingLinkLocal.setStatus(2);
        meetingLinkLocal.setTheme(meeting.getTheme());
        meetingLinkLocal.setMeetingAnnexs(null);
        return meetingLinkLocal;
    }

    /**
     * 解析秘会人员 json 并保存
     *
     * @param users
     * @param json
     * @param meetingId
     * @param user
     * @return
     */
    public List<MeetPersonBean> parseMeetPersons(List<LinkUser> users, String json, int meetingId, UserLocal user) {
        // Stays null unless meetingId is nonzero, users and user are non-null and json is
        // non-empty; a parse that yields null also leaves it null.
        List<MeetPersonBean> meetPersonBeans = null;
        if (meetingId != 0 && users != null && user != null && !TextUtils.isEmpty(json)) {
            // The JSON must be an array of objects, each with email, userName, ishi, portraitPath
            // and role. A missing key makes JsonObject.get return null and the call after it
            // throws; a non-array makes getAsJsonArray throw.
            JsonElement jsonElement = new JsonParser().parse(json);
            if (jsonElement != null) {
                meetPersonBeans = new ArrayList<>();
                List<MeetingUserLocal> meetingUserLocals = new ArrayList<>();
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    MeetPersonBean meetPersonBean = new MeetPersonBean();
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    String email = jsonObject.get("email").getAsString();
                    // An existing contact is reused and its fields are overwritten from the JSON,
                    // otherwise a new one is built; either way its save is queued on the task
                    // worker rather than written here.
                    LinkUser linkUser = PersonController.getInstance(MyApplication.getInstance()).getLinkUserByEmail(email);
                    if (linkUser == null) {
                        linkUser = new LinkUser();
                    }
                    linkUser.setEmail(jsonObject.get("email").getAsString());
                    linkUser.setUserName(jsonObject.get("userName").getAsString());
                    // The ishi value fills LinkUser.role, while the member row's role comes from
                    // the separate role key below.
                    linkUser.setRole(jsonObject.get("ishi").getAsInt());
                    linkUser.setPortraitPath(jsonObject.get("portraitPath").getAsString());
                    ((MyApplication) context).getTaskWorker().enqueue(new SaveUserHandler(linkUser, context));
                    // users is appended to and never cleared, so passing a filled list keeps its
                    // earlier entries in front of these.
                    users.add(linkUser);
                    meetPersonBean.linkUser = linkUser;
                    MeetingUserLocal meetingUserLocal = new MeetingUserLocal();
                    meetingUserLocal.setEmail(email);
                    meetingUserLocal.setMeetingId(meetingId);
                    meetingUserLocal.setHostEmail(user.getEmail());
                    meetingUserLocal.setRole(jsonObject.get("role").getAsString());
                    meetingUserLocals.add(meetingUserLocal);
                    meetPersonBean.meetingUserLocal = meetingUserLocal;
                    meetPersonBeans.add(meetPersonBean);
                }
                // All member rows go to the task worker in one DbUpdateObj of type 1005 with arg1
                // 2. saveMeetUsers sends the same type with arg1 1 and a removal in
                // updateMeetByMsg uses -1 with a single row; DbUpdateObjHandler tells these apart.
                if (meetingUserLocals.size() > 0) {
                    DbUpdateObj dbUpdateObj = new DbUpdateObj();
                    dbUpdateObj.setMsgType(1005);
                    Message message = new Message();
                    message.arg1 = 2;
                    message.obj = meetingUserLocals;
                    dbUpdateObj.setMsg(message);
                    ((MyApplication) context).getTaskWorker().enqueue(new DbUpdateObjHandler(context, dbUpdateObj));
                }
            }
        }
        return meetPersonBeans;
    }

    /**
     * 保存秘会
     *
     * @param user
     * @param meetingLink
     */
    public boolean saveMeeting(UserLocal user, MeetingLinkLocal meetingLink, MeetMessageListener listener) {
        // Returns true only when a new meeting row was inserted; a null argument, an already
        // stored meeting or a database error gives false.
        if (meetingLink == null) {
            return false;
        }
        if (user == null) {
            return false;
        }
        try {
            // hostEmail is set on the caller's object before the lookup, so the duplicate check
            // and every row saved below belong to this account.
            meetingLink.setHostEmail(user.getEmail());
            ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingLinkLocal.class);
            ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingAnnexsLocal.class);
            ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingUserLocal.class);
            // A stored row with the same meetingId and hostEmail means the meeting already exists
            // locally.
            MeetingLinkLocal hasMeet = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingLinkLocal.class)
                    .where("meetingId", "=", meetingLink.getMeetingId()).and("hostEmail","=",meetingLink.getHostEmail()));
            // meetingId 0 bypasses the duplicate check, so each call with meetingId 0 inserts
            // another meeting row.
            if (hasMeet == null || meetingLink.getMeetingId() == 0) {
                //保存本地秘会
                if (meetingLink.getSendTime() != 0L) {
                    meetingLink.setLongtime(meetingLink.getSendTime());
                } else {
                    meetingLink.setLongtime(System.currentTimeMillis());
                }
                List<LinkUser> linkUsers = meetingLink.getUserList();
                if (linkUsers == null) {
                    linkUsers = new ArrayList<>();
                }
                // allUsers stores the member list as JSON; a null list is stored as the JSON of an
                // empty list.
                String linkUsersJson = GsonUtils.toJson(linkUsers);
                // saveBindingId, called next, inserts the row and writes the generated localId
                // back into meetingLink.
                meetingLink.setAllUsers(linkUsersJson);

                ((MyApplication) context).getCurrentDbUtils().saveBindingId(meetingLink);

                //群聊人员 1条
                MeetingUserLocal meetingUserLocal = new MeetingUserLocal();
                // The account itself is recorded as one member row of the new meeting, with its
                // email as both member and host.
                meetingUserLocal.setMeetingId(meetingLink.getMeetingId());
                meetingUserLocal.setEmail(meetingLink.getHostEmail());
                meetingUserLocal.setHostEmail(meetingLink.getHostEmail());
                ((MyApplication) context).getCurrentDbUtils().saveBindingId(meetingUserLocal);
            }
            // Same condition as the insert above, so attachments, host and preview are filled only
            // for a newly inserted meeting.
            if (hasMeet == null || meetingLink.getMeetingId() == 0) {
                if (meetingLink.getMeetingAnnexs() != null) {
                    for (int i = 0; i < meetingLink.getMeetingAnnexs().size(); i++) {
                        //附件本地外键id
                        meetingLink.getMeetingAnnexs().get(i).setLocalId(0L);
                        meetingLink.getMeetingAnnexs().get(i).setReplyId(-1);
                    }
                    ((MyApplication) context).getCurrentDbUtils().saveBindingIdAll(meetingLink.getMeetingAnnexs());
                }

                // Host resolution: the stored contact when there is one; otherwise an email-only
                // LinkUser, and LinkUserUpdateService is started with that email.
                if (meetingLink.getHostUser() == null) {
                    LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                            .where("email", "=", meetingLink.getEmail()));
                    if (linkUser == null) {
                        linkUser = new LinkUser();
                        linkUser.setEmail(meetingLink.getEmail());
                        context.startService(new Intent(context, LinkUserUpdateService.class)
                                .putExtra(LinkUserUpdateService.extraEmailTag, meetingLink.getEmail()));
                    }
                    meetingLink.setHostUser(linkUser);
                }

                List<MeetingLinkLocal> meetingLinkLocals = new ArrayList<>();
                // The unread count and a reply are filled in so the listener receives a complete
                // list entry for the new meeting.
                int unreadOfMeeting = countUnreadOfMeeting(user, meetingLink).intValue();
                meetingLink.setMsgNum(unreadOfMeeting);
                // orderBy without the descending flag sorts ascending, so this takes the earliest
                // reply by longtime, while the list loader takes the newest.
                MeetingReplyLinkLocal meetingReplyLinkLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingReplyLinkLocal.class)
                        .where("hostEmail", "=", user.getEmail())
                        .and("meetingId", "=", meetingLink.getMeetingId()).orderBy("longtime"));

                if(meetingReplyLinkLocal != null){
                    meetingLink.setMeetRlyNew(meetingReplyLinkLocal);
                }
                meetingLinkLocals.add(meetingLink);
                if (listener != null) {
                    listener.onMeetsLoaded(user, meetingLinkLocals, false);
                }
            } else {
                // Already stored: the stored localId is copied onto the caller's object so later
                // updates target that row, and the listener gets a null list.
                if (hasMeet != null) {
                    meetingLink.setLocalId(hasMeet.getLocalId());
                }
                if (listener != null) {
                    listener.onMeetsLoaded(user, null, false);
                }
                return false;
            }
            return true;
        } catch (DbException e) {
            // The listener learns of database errors through onMeetsLoadFailed with the exception
            // message.
            e.printStackTrace();
            if (listener != null) {
                listener.onMeetsLoadFailed(user, null, e.getMessage(), null);
            }
        }

        return false;
    }


    /**
     * 获取当前秘会的所有人员
     *
     * @param user
     * @param meetingId
     * @return
     */
    public List<MeetPersonBean> queryMeetPersons(UserLocal user, int meetingId, List<LinkUser> users) {
        // Returns null for no user, no member rows or a database error, never an empty list.
        if (user == null) {
            return null;
        }
        // Grouping by email collapses duplicate member rows; meetingId is written into the text as
        // an int, while hostEmail is a bound parameter.
        String butSql = "(select email, role from com_fendanix_hiibook_netclient_res_MeetingUserLocal where  meetingId="
                + meetingId + " and hostEmail=? group by email) b";
        // The left join keeps members with no LinkUser row, leaving their name, signature,
        // comments and portrait null. meetRole is the member row's role; role is the contact's.
        String sql = "select b.email,b.role meetRole, " +
                " a.userName,a.markName,a.signature,a.role,a.comments,a.portraitPath from " + butSql +
                " left join  com_fendanix_hiibook_entitys_LinkUser a " +
                "  on a.email =b.email ";
        // The caller's users list is emptied before the query and refilled with the same LinkUser
        // objects the beans hold, so it stays empty after a failure or when there are no members.
        if (users != null) {
            users.clear();
        }
        try {
            List<MeetPersonBean> meetPersonBeans = new ArrayList<>();
            List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(new SqlInfo(sql, String.valueOf(user.getEmail())));
            if (dbModels != null && dbModels.size() > 0) {
                for (int i = 0; i < dbModels.size(); i++) {
                    MeetPersonBean meetPersonBean = new MeetPersonBean();
                    LinkUser linkUser = new LinkUser();
                    linkUser.setUserName(dbModels.get(i).getString("userName"));
                    linkUser.setMarkName(dbModels.get(i).getString("markName"));
                    linkUser.setEmail(dbModels.get(i).getString("email"));
                    linkUser.setSignature(dbModels.get(i).getString("signature"));
                    // A missing or empty contact role is read as role 1; otherwise the column is
                    // parsed as an int.
                    if (TextUtils.isEmpty(dbModels.get(i).getString("role"))) {
                        linkUser.setRole(1);
                    } else {
                        linkUser.setRole(dbModels.get(i).getInt("role"));
                    }
                    linkUser.setComments(dbModels.get(i).getString("comments"));
                    linkUser.setPortraitPath(dbModels.get(i).getString("portraitPath"));
                    meetPersonBean.linkUser = linkUser;
                    MeetingUserLocal meetingUserLocal = new MeetingUserLocal();
                    meetingUserLocal.setEmail(linkUser.getEmail());
                    meetingUserLocal.setRole(dbModels.get(i).getString("meetRole"));
                    meetPersonBean.meetingUserLocal = meetingUserLocal;
                    meetPersonBeans.add(meetPersonBean);
                    if (users != null) {
                        users.add(meetPersonBean.linkUser);
                    }
                }
                return meetPersonBeans;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前秘会的所有人员
     *
     * @param user
     * @param meetingId
     * @return
     */
    public List<LinkUser> queryMeetUsers(UserLocal user, int meetingId) {
        // Same query as queryMeetPersons without the member role; returns null when there is no
        // user, no member or a database error.
        if (user == null) {
            return null;
        }
        String butSql = "(select email from com_fendanix_hiibook_netclient_res_MeetingUserLocal where  meetingId="
                + meetingId + " and hostEmail=? group by email) b";
        String sql = "select b.email, " +
                " a.userName,a.markName,a.signature,a.role,a.comments,a.portraitPath from " + butSql +
                " left join  com_fendanix_hiibook_entitys_LinkUser a " +
                "  on a.email =b.email ";
        try {
            List<LinkUser> users = new ArrayList<>();
            List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(new SqlInfo(sql, String.valueOf(user.getEmail())));
            if (dbModels != null && dbModels.size() > 0) {
                for (int i = 0; i < dbModels.size(); i++) {
                    LinkUser linkUser = new LinkUser();
                    linkUser.setUserName(dbModels.get(i).getString("userName"));
                    linkUser.setMarkName(dbModels.get(i).getString("markName"));
                    linkUser.setEmail(dbModels.get(i).getString("email"));
                    linkUser.setSignature(dbModels.get(i).getString("signature"));
                    // An empty role defaults to 1, as in queryMeetPersons.
                    if (TextUtils.isEmpty(dbModels.get(i).getString("role"))) {
                        linkUser.setRole(1);
                    } else {
                        linkUser.setRole(dbModels.get(i).getInt("role"));
                    }
                    linkUser.setComments(dbModels.get(i).getString("comments"));
                    linkUser.setPortraitPath(dbModels.get(i).getString("portraitPath"));
                    users.add(linkUser);
                }
                return users;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前秘会的所有人员
     *
     * @param user
     * @param meetingId
     * @return
     */
    public List<String> queryMeetUserEmails(UserLocal user, int meetingId) {
        // Never returns null: no user, no rows or a database error all give an empty list.
        List<String> emails = new ArrayList<>();
        if (user == null) {
            return emails;
        }
        String sql = "select email from com_fendanix_hiibook_netclient_res_MeetingUserLocal where  meetingId="
                + meetingId + " and hostEmail=? group by email";
        try {
            List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(new SqlInfo(sql, String.valueOf(user.getEmail())));
            if (dbModels != null && dbModels.size() > 0) {
                for (int i = 0; i < dbModels.size(); i++) {
                    emails.add(dbModels.get(i).getString("email").toLowerCase().trim());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return emails;
    }

    /**
     * 保存秘会人员
     *
     * @param meetingUserLocals
     */
    public void saveMeetUsers(List<MeetingUserLocal> meetingUserLocals) {
        // Nothing is written here: the rows go to the task worker as a DbUpdateObj of type 1005
        // with arg1 1, and DbUpdateObjHandler performs the write later.
        DbUpdateObj dbUpdateObj = new DbUpdateObj();
        dbUpdateObj.setMsgType(1005);
        Message message = new Message();
        message.arg1 = 1;
        message.obj = meetingUserLocals;
        dbUpdateObj.setMsg(message);
        ((MyApplication) context).getTaskWorker().enqueue(new DbUpdateObjHandler(context, dbUpdateObj));
    }

    /***
     * 当收到消息的时候，应该在这做一些事情啦
     * @param user
     * @param meetingMsgBean
     * @param action
     * @param listener
     */
    public MeetingLinkLocal updateMeetByMsg(UserLocal user, MeetingMsgBean meetingMsgBean, int action, MeetMessageListener listener) {
        // Returns the stored meeting for actions 0, 2 and 3 when it exists and the message has a
        // user list, otherwise null.
        if (meetingMsgBean == null) {
            return null;
        }
        try {
            ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingLinkLocal.class);
            ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingAnnexsLocal.class);
            ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingUserLocal.class);
            // The meeting is looked up by meetingId alone, without the hostEmail filter used
            // elsewhere.
            MeetingLinkLocal meetingLink = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingLinkLocal.class)
                    .where("meetingId", "=", meetingMsgBean.getMeetingId()));
            // Nothing happens unless the meeting is stored and the message carries a user list,
            // even for deletion; every other case falls through to the null callback at the end.
            if (meetingLink != null && meetingMsgBean.getUserlist() != null) {
                List<LinkUser> linkUsers = GsonUtils.jsonToList(meetingLink.getAllUsers(), LinkUser.class);
                meetingLink.setUserList(linkUsers);
                switch (action) {
                    //删除本地秘会
                    case 0:
                        // Action 0 deletes the meeting and all its data, then reports the meeting
                        // object read before the deletion.
                        deleteMeetingWithData(meetingMsgBean.getMeetingId());
                        List<MeetingLinkLocal> meetingLinkLocals = new ArrayList<>();
                        meetingLinkLocals.add(meetingLink);
                        if (listener != null) {
                            listener.onMeetsLoaded(user, meetingLinkLocals, false);
                        }
                        return meetingLink;
                    //加人进群
                    case 2:
                        // Action 2 adds members: each User becomes a LinkUser by a JSON round trip
                        // and is queued for saving, and gets a member row with the stored
                        // meeting's hostEmail. The listener is not called for this action.
                        List<User> users = meetingMsgBean.getUserlist();
                        List<MeetingUserLocal> meetingUserLocals = new ArrayList<>();
                        for (int k = 0; k < users.size(); k++) {
                            LinkUser linkUser = GsonUtils.fromJson(GsonUtils.toJson(users.get(k)), LinkUser.class);
                            if (linkUser != null) {
                                ((MyApplication) context).getTaskWorker().enqueue(new SaveUserHandler(linkUser, context));
                            }
                            MeetingUserLocal meetingUserLocal = new MeetingUserLocal();
                            meetingUserLocal.setEmail(users.get(k).getEmail());
                            meetingUserLocal.setMeetingId(meetingMsgBean.getMeetingId());
                            meetingUserLocal.setHostEmail(meetingLink.getHostEmail());
                            meetingUserLocals.add(meetingUserLocal);
                        }
                        saveMeetUsers(meetingUserLocals);
                        return meetingLink;
                    //踢人
                    case 3:
                        Log.info(TAG,"开始踢人:");
                        // Action 3 removes members: each removal is queued on its own with arg1 -1
                        // and a single MeetingUserLocal as payload rather than a list; the
                        // listener is not called.
                        List<User> removedUsers = meetingMsgBean.getUserlist();
                        for (int l = 0; l < removedUsers.size(); l++) {
                            MeetingUserLocal meetingUserLocal = new MeetingUserLocal();
                            meetingUserLocal.setEmail(removedUsers.get(l).getEmail());
                            meetingUserLocal.setMeetingId(meetingMsgBean.getMeetingId());
                            meetingUserLocal.setHostEmail(meetingLink.getHostEmail());

                            DbUpdateObj dbUpdateObj = new DbUpdateObj();
                            dbUpdateObj.setMsgType(1005);
                            Message message = new Message();
                            message.arg1 = -1;
                            message.obj = meetingUserLocal;
                            dbUpdateObj.setMsg(message);
                            ((MyApplication) context).getTaskWorker().enqueue(new DbUpdateObjHandler(context, dbUpdateObj));
                        }
                        Log.info(TAG,"踢人结束");
                        return meetingLink;
                    // Any other action leaves the switch, the listener gets a null list and null
                    // is returned.
                    default:
                        break;
                }
            }
        } catch (DbException e) {
            // Database errors go to onMeetsLoadFailed with the message, and null is returned.
            e.printStackTrace();
            if (listener != null) {
                listener.onMeetsLoadFailed(user, null, e.getMessage(), null);
            }
            return null;
        }
        if (listener != null) {
            listener.onMeetsLoaded(user, null, false);
        }
        return null;
    }

    /**
     * @param meetingLink
     * @param meetingAnnexsLocal
     * @param action
     */
    public void saveMeetWithAnnex(MeetingLinkLocal meetingLink, MeetingAnnexsLocal meetingAnnexsLocal, int action) {
        // The annex step runs first; the meeting is then saved or updated whether or not that step
        // succeeded or found anything.
        if (meetingAnnexsLocal != null) {
            updateMeetingAnnex(meetingLink, meetingAnnexsLocal, action);
        }

        try {
            ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(meetingLink);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param meetingLink
     * @param meetingAnnexsLocal
     * @param action
     */
    public boolean updateMeetingAnnex(MeetingLinkLocal meetingLink, MeetingAnnexsLocal meetingAnnexsLocal, int action) {
        // Needs a meeting that was stored locally: a null meeting or a localId of null or 0
        // returns false without writing.
        if (meetingLink == null) {
            return false;
        }
        if (meetingLink.getLocalId() == null || meetingLink.getLocalId() == 0) {
            return false;
        }
        try {
            // A meeting flagged as deleted is removed through deleteLocalMeeting, and the annex
            // argument is ignored.
            if (meetingLink.isDelete()) {
                //删除本地数据
                deleteLocalMeeting(meetingLink.getLocalId().intValue());
                return true;
            }
            // The meeting row must still exist under its localId; if it does not, nothing is
            // written and false is returned.
            MeetingLinkLocal hasMeet = ((MyApplication) context).getCurrentDbUtils().findById(MeetingLinkLocal.class, meetingLink.getLocalId());
            if (hasMeet == null) {
                return false;
            } else {
                ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(meetingLink);
            }
            //修改附件
            if (meetingLink.getLocalId() != null) {
                if (meetingAnnexsLocal != null) {
                    // Only meeting-level attachments, those with replyId -1, are matched by id; a
                    // reply attachment with the same id is not updated.
                    MeetingAnnexsLocal annexsLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingAnnexsLocal.class)
                            .where("id", "=", meetingAnnexsLocal.getId())
                            .and("replyId", "=", -1));
                    if (annexsLocal != null) {
                        meetingAnnexsLocal.setId(annexsLocal.getId());
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(meetingAnnexsLocal);
                        return true;
                    }
                }
            }
            //修改附件
            if (meetingLink.getMeetingId() != 0) {
                if (meetingAnnexsLocal != null) {
                    MeetingAnnexsLocal annexsLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingAnnexsLocal.class)
                            .where("id", "=", meetingAnnexsLocal.getId())
                            .and("replyId", "=", -1));
                    if (annexsLocal != null) {
                        meetingAnnexsLocal.setId(annexsLocal.getId());
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(meetingAnnexsLocal);
                        return true;
                    }
                }
            }
            return true;

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 修改秘会的内容
     *
     * @param meetUpdateBean
     * @param host
     */
    public void updateMeetingTheme(MeetUpdateBean meetUpdateBean, String host) {
        // Works on the database of the given host email, which need not be the current account's.
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(host);
        try {
            // Matched by meetingId only within that database; no row means nothing is changed.
            MeetingLinkLocal meetingLinkLocal = dbUtils.findFirst(Selector.from(MeetingLinkLocal.class).where("meetingId", "=", meetUpdateBean.meetingId));
            if (meetingLinkLocal != null) {
                // An empty theme or themeImg keeps the stored value, and isTemp -1 also means
                // unchanged; for example theme "" with isTemp 1 changes only isTemp.
                if (!TextUtils.isEmpty(meetUpdateBean.theme)) {
                    meetingLinkLocal.setTheme(meetUpdateBean.theme);
                }
                if (!TextUtils.isEmpty(meetUpdateBean.themeImg)) {
                    meetingLinkLocal.setThemeImg(meetUpdateBean.themeImg);
                }
                if (meetUpdateBean.isTemp != -1) {
                    if (meetingLinkLocal.getIsTemp() != meetUpdateBean.isTemp) {
                        meetingLinkLocal.setIsTemp(meetUpdateBean.isTemp);
                    }
                }
                dbUtils.saveOrUpdate(meetingLinkLocal);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除本地秘会
     *
     * @param localId
     */
    public boolean deleteLocalMeeting(int localId) {
        // Returns true when no row with this localId remains, including when none existed; false
        // only on a database error.
        try {
            DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
            // SQLite treats == as =, so this is a plain equality match on localId.
            MeetingLinkLocal meetingLinkLocal = dbUtils.findFirst(Selector.from(MeetingLinkLocal.class).where("localId", "==", localId));
            if (meetingLinkLocal == null) {
                Log.info(TAG, "本地数据删除成功 " + localId);
                return true;
            } else {
                dbUtils.delete(MeetingLinkLocal.class, WhereBuilder.b("localId", "==", localId));
                // A meeting whose status is not 2 loses only its meeting row.
                if (meetingLinkLocal.getStatus() != 2) {
                    Log.info(TAG, "本地数据删除成功 " + localId);
                    return true;
                } else {
                    // A status 2 meeting also loses its meeting-level attachments (replyId -1),
                    // its replies and its media rows for the same meetingId and hostEmail; member
                    // rows and files on disk are left, unlike in deleteMeetingWithData.
                    dbUtils.delete(MeetingAnnexsLocal.class, WhereBuilder.b("meetingId", "==", meetingLinkLocal.getMeetingId())
                            .and("replyId", "=", "-1")
                            .and("hostEmail", "=", meetingLinkLocal.getHostEmail()));
                    dbUtils.delete(MeetingReplyLinkLocal.class, WhereBuilder.b("meetingId", "==", meetingLinkLocal.getMeetingId()).and("hostEmail", "=", meetingLinkLocal.getHostEmail()));
                    dbUtils.delete(MediaEmailLocal.class, WhereBuilder.b("meetingId", "==", meetingLinkLocal.getMeetingId()).and("hostEmail", "=", meetingLinkLocal.getHostEmail()));

                    Log.info(TAG, "本地数据删除成功 " + localId);
                    return true;
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteMeetingData(int meetingId, String host) {
        // Both queries run before the deletes because their rows supply the file paths removed
        // afterwards; each joins reply rows of the given host to attachment or media rows by
        // localId.
        String sqlAnnex = "select b.* from com_fendanix_hiibook_netclient_res_MeetingReplyLinkLocal a join\n" +
                " com_fendanix_hiibook_netclient_res_MeetingAnnexsLocal b on (a.hostEmail=? and a.localId = b.localId)";
        String sqlMedia = "select b.* from com_fendanix_hiibook_netclient_res_MeetingReplyLinkLocal a join\n" +
                " com_fendanix_hiibook_netclient_res_MediaEmailLocal b on (a.hostEmail=? and a.localId = b.localId)";
        try {
            List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(new SqlInfo(sqlAnnex, String.valueOf(host)));
            List<DbModel> mediaDbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(new SqlInfo(sqlMedia, String.valueOf(host)));

            ((MyApplication) context).getCurrentDbUtils().delete(MeetingAnnexsLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", host));
            ((MyApplication) context).getCurrentDbUtils().delete(MeetingReplyLinkLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", host));
            ((MyApplication) context).getCurrentDbUtils().delete(MediaEmailLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", host));

            if (dbModels != null) {
                int count = dbModels.size();
                for (int i = 0; i < count; i++) {
                    // Only the path-related columns are copied into a fresh entity so its path
                    // helpers can be used on them.
                    MeetingAnnexsLocal m = new MeetingAnnexsLocal();
                    m.setAnnexsId(dbModels.get(i).getInt("annexsId"));
                    m.setAnnexName(dbModels.get(i).getString("annexName"));
                    m.setAnnexPath(dbModels.get(i).getString("annexPath"));
                    m.setLocalPath(dbModels.get(i).getString("localPath"));
                    // The stored localPath file is deleted if it exists, then the path returned by
                    // checkLocalFileExistPath is deleted when it is non-empty.
                    if (!TextUtils.isEmpty(m.getLocalPath())) {
                        File file = new File(m.getLocalPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    String targetPath = m.checkLocalFileExistPath();
                    if (!TextUtils.isEmpty(targetPath)) {
                        File targetFile = new File(targetPath);
                        targetFile.delete();
                    }
                }
            }
            if (mediaDbModels != null) {
                int count = mediaDbModels.size();
                for (int i = 0; i < count; i++) {
                    // Same two-step file removal for voice media, with checkLocalFileExist
                    // supplying the second path.
                    MediaEmailLocal m = new MediaEmailLocal();
                    m.setFilePath(mediaDbModels.get(i).getString("filePath"));
                    m.setReplyId(mediaDbModels.get(i).getInt("replyId"));
                    m.setLocalPath(mediaDbModels.get(i).getString("localPath"));
                    if (!TextUtils.isEmpty(m.getLocalPath())) {
                        File file = new File(m.getLocalPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    String targetPath = m.checkLocalFileExist();
                    if (!TextUtils.isEmpty(targetPath)) {
                        File targetFile = new File(targetPath);
                        targetFile.delete();
                    }

                }
            }
        } catch (DbException e) {
            // A database error stops the method; rows and files already removed stay removed.
            e.printStackTrace();
        }
    }

    /**
     * 删除秘会+消息
     *
     * @param meetingId
     */
    public boolean deleteMeetingWithData(int meetingId) {
        try {
            // Returns false without a current user or on a database error, true otherwise, even
            // when no row matched.
            UserLocal userLocal = ((MyApplication) context).getCurrentUser();
            if (userLocal == null) {
                return false;
            }
            // Uses the database of the current account through getDbUtilsByUser.
            DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByUser(userLocal);
            // Read before the deletes so the delete event below can carry the meeting.
            MeetingLinkLocal meetingLinkLocal = dbUtils.findFirst(Selector.from(MeetingLinkLocal.class).where("meetingId", "==", meetingId));
            dbUtils.delete(MeetingUserLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", userLocal.getEmail()));
            // Attachment and media files are removed before their rows, because the rows hold the
            // paths; the lookups match meetingId alone, while the row deletes also match
            // hostEmail.
            List<MeetingAnnexsLocal> meetingAnnexsLocals = dbUtils.findAll(Selector.from(MeetingAnnexsLocal.class).where("meetingId", "==", meetingId));
            if (meetingAnnexsLocals != null) {
                for (MeetingAnnexsLocal m : meetingAnnexsLocals) {
                    String targetPath = m.checkLocalFileExistPath();
                    if (!TextUtils.isEmpty(targetPath)) {
                        File targetFile = new File(targetPath);
                        targetFile.delete();
                    }
                }
            }
            dbUtils.delete(MeetingAnnexsLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", userLocal.getEmail()));
            dbUtils.delete(MeetingLinkLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", userLocal.getEmail()));
            dbUtils.delete(MeetingReplyLinkLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", userLocal.getEmail()));

            List<MediaEmailLocal> mediaEmailLocals = dbUtils.findAll(Selector.from(MediaEmailLocal.class)
                    .where("meetingId", "==", meetingId));
            if (mediaEmailLocals != null) {

                for (MediaEmailLocal m : mediaEmailLocals) {
                    String targetPath = m.checkLocalFileExist();
                    if (!TextUtils.isEmpty(targetPath)) {
                        File targetFile = new File(targetPath);
                        targetFile.delete();
                    }

                }
            }
            dbUtils.delete(MediaEmailLocal.class, WhereBuilder.b("meetingId", "==", meetingId).and("hostEmail", "=", userLocal.getEmail()));

            if (meetingLinkLocal != null) {
                // Subscribers get a MeetDeleteEvent with the removed meeting and code 4, posted
                // only when the meeting row existed.
                EventBus.getDefault().post(new MeetDeleteEvent(meetingLinkLocal, 4));
            }
            Log.info(TAG, "本地数据删除成功");
            // Records the meet_exit event through UmengUtils before reporting success.
            UmengUtils.logEvent(context,"meet_exit");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 全部标记已读
     *
     * @param user
     */
    public void markAllRead(UserLocal user) {
        try {
            // Marks every reply row in the account's database read, across all meetings;
            // readState<>1 limits the update to rows that actually change.
            String sql = "update " + meetingReplyTable + "  set readState=1  where  readState<>1";
            MyApplication.getInstance().getDbUtilsByEmail(user.getEmail()).execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * 标记秘会回复全部已读
     *
     * @param user
     * @param meetingLink
     */
    public void markMeetingRead(UserLocal user, MeetingLinkLocal meetingLink) {
        if (meetingLink == null) {
            return;
        }
        if (user == null) {
            return;
        }
        try {
            // Only this meeting's unread replies for this account become read; meetingId is
            // written into the text as a quoted literal, while hostEmail is bound.
            String sql = "update " + meetingReplyTable + "  set readState=1  where meetingId ='"
                    + meetingLink.getMeetingId() + "' and readState<>1 and hostEmail =?";
            ((MyApplication) context).getCurrentDbUtils().execNonQuery(new SqlInfo(sql, String.valueOf(user.getEmail())));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有秘会消息未读条数
     *
     * @param user
     * @return
     */
    public Long countUnread(UserLocal user) {
        // A null meeting makes countUnreadOfMeeting count unread replies across all meetings of
        // the account.
        return countUnreadOfMeeting(user, null);
    }

    /**
     * 根据秘会id获取当前用户的秘会
     *
     * @param meetingId
     * @return
     */
    public MeetingLinkLocal getMeetingLink(int meetingId) {
        // Null when there is no current user, no row for this meetingId under that user's email,
        // or a database error.
        MeetingLinkLocal meetingLinkLocal = null;
        try {
            UserLocal userLocal = ((MyApplication) context).getCurrentUser();
            if(userLocal != null){
                meetingLinkLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingLinkLocal.class).where("meetingId", "=", meetingId).and("hostEmail","=",userLocal.getEmail()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return meetingLinkLocal;
    }

    /**
     * 获取某个秘会 的 未读消息
     *
     * @param user
     * @param meetingLink
     * @return
     */
    public Long countUnreadOfMeeting(UserLocal user, MeetingLinkLocal meetingLink) {
        // Never null: a null user or a database error gives 0.
        Long count = 0L;
        try {
            if (user == null) {
                count = 0L;
            } else {
                count = 0L;
                // Without a meeting the count spans all meetings of the account; with one it is
                // limited to that meetingId. Two meetings with 3 and 2 unread replies give 5
                // without a meeting and 3 for the first.
                if (meetingLink == null) {
                    count = ((MyApplication) context).getCurrentDbUtils().count(Selector.from(MeetingReplyLinkLocal.class).where("readState", "=", "0")
                            .and("hostEmail", "=", user.getEmail()));
                } else {
                    count = ((MyApplication) context).getCurrentDbUtils().count(Selector.from(MeetingReplyLinkLocal.class).where("readState", "=", "0")
                            .and("hostEmail", "=", user.getEmail()).and("meetingId", "=", meetingLink.getMeetingId()));

                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            count = 0L;
        }

        return count;
    }

    /**
     * 获取 某个秘会 的 所有消息回复
     *
     * @param user
     * @param meetingLink
     * @return
     */
    public List<MeetingReplyLinkLocal> queryMeetingReplies(UserLocal user, MeetingLinkLocal meetingLink, int voice) {
        // Returns null for no user, no rows or a database error, never an empty list.
        if (user == null) {
            return null;
        }
        try {
            // voice is the row limit; replies come newest localId first.
            List<MeetingReplyLinkLocal> meetingReplyLinkLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingReplyLinkLocal.class)
                    .where("meetingId", "=", meetingLink.getMeetingId())
                    .and("hostEmail", "=", user.getEmail())
                    .orderBy("localId", true)
                    .limit(voice));
            if (meetingReplyLinkLocals == null || meetingReplyLinkLocals.size() <= 0) {
                return null;
            }
            for (int i = 0; i < meetingReplyLinkLocals.size(); i++) {
                // Type 3 gets its media row, type 2 its reply attachments and type 4 both; any
                // other type is returned without media or attachments.
                if (meetingReplyLinkLocals.get(i).getType() == 3) {
                    Log.info(TAG, "开始查找语音文件：localId:" + meetingReplyLinkLocals.get(i).getLocalId());
                    MediaEmailLocal mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                            .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()));
                    if (mediaEmailLocal == null) {
                        Log.info(TAG, "开始查找语音文件：localId:" + meetingReplyLinkLocals.get(i).getLocalId() + "为 null");
                    }
                    meetingReplyLinkLocals.get(i).setMediaEmail(mediaEmailLocal);
                } else if (meetingReplyLinkLocals.get(i).getType() == 2) {
                    List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                            .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()).and("replyId", "<>", "-1"));
                    meetingReplyLinkLocals.get(i).setMeetingAnnexs(meetingAnnexsLocals);
                } else if (meetingReplyLinkLocals.get(i).getType() == 4) {
                    List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                            .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()).and("replyId", "<>", "-1"));
                    meetingReplyLinkLocals.get(i).setMeetingAnnexs(meetingAnnexsLocals);
                    MediaEmailLocal mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                            .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()));
                    meetingReplyLinkLocals.get(i).setMediaEmail(mediaEmailLocal);
                }
                // Each reply with a sender email gets a LinkUser, an email-only placeholder when
                // that contact is not stored.
                if (meetingReplyLinkLocals.get(i).getEmail() != null) {
                    LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                            .where("email", "=", meetingReplyLinkLocals.get(i).getEmail()));
                    if (linkUser == null) {
                        linkUser = new LinkUser();
                        linkUser.setEmail(meetingReplyLinkLocals.get(i).getEmail());
                    }
                    meetingReplyLinkLocals.get(i).setLinkUser(linkUser);
                }
            }
            return meetingReplyLinkLocals;

        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 分页查找
     *
     * @param user
     * @param meetingLink
     */
    public void loadMeetingReplies(final UserLocal user, final MeetingLinkLocal meetingLink, final MeetingReplyLinkLocal replyLink, final MeetReplyMsg meetMessageListener) {
        // Runs on a pool thread and reports through meetMessageListener.onResult from that thread.
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<MeetingReplyLinkLocal> meetingReplyLinkLocals;
                try {
                    // Without a reference reply the newest page is loaded; with one, the page just
                    // before it.
                    if (replyLink == null) {
                        //查找最新的10条信息 包括图片和语音中间图片和语音穿插着
                        Log.info(TAG, "起始 开始查找 最新10条数据");
                        // Two steps: the tenth-newest reply fixes a longtime boundary, then every
                        // reply at or after it is read, newest first. Replies sharing the boundary
                        // time are all included, so if the tenth and two more have longtime 1000
                        // the page holds 12.
                        List<MeetingReplyLinkLocal> boundReplies = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingReplyLinkLocal.class)
                                .where("meetingId", "=", meetingLink.getMeetingId())
                                .and("hostEmail", "=", meetingLink.getHostEmail())
                                .orderBy("longtime", true).limit(10));
                        if (boundReplies != null && boundReplies.size() > 0) {
                            Log.info(TAG, "结束数据：" + boundReplies.get(boundReplies.size() - 1).getLocalId() + " " + boundReplies.get(boundReplies.size() - 1).getLongtime() + " " + boundReplies.get(boundReplies.size() - 1).getReplyContent() + "以前的数据");
                            meetingReplyLinkLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingReplyLinkLocal.class)
                                    .where("meetingId", "=", meetingLink.getMeetingId())
                                    .and("hostEmail", "=", meetingLink.getHostEmail())
                                    .and("longtime", ">=", boundReplies.get(boundReplies.size() - 1).getLongtime())
                                    .orderBy("longtime", true));
                        } else {
                            meetingReplyLinkLocals = null;
                        }
                    } else {
                        // Earlier page: the 20 newest replies strictly before the reference's
                        // longtime fix the boundary, then all replies from that boundary
                        // (inclusive) up to the reference (exclusive) are read, newest first.
                        Log.info(TAG, "开始查找" + replyLink.getLocalId() + " " + replyLink.getLongtime() + "以前的数据");
                        //查找之前的20条数据
                        List<MeetingReplyLinkLocal> boundReplies = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingReplyLinkLocal.class)
                                .where("meetingId", "=", meetingLink.getMeetingId())
                                .and("hostEmail", "=", meetingLink.getHostEmail())
                                .and("longtime", "<", replyLink.getLongtime())
                                .orderBy("longtime", true)
                                .limit(20));
                        if (boundReplies != null && boundReplies.size() > 0) {
                            Log.info(TAG, "结束数据：" + boundReplies.get(boundReplies.size() - 1).getLocalId() + " " + boundReplies.get(boundReplies.size() - 1).getLongtime() + " " + boundReplies.get(boundReplies.size() - 1).getReplyContent() + "以前的数据");
                            meetingReplyLinkLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingReplyLinkLocal.class)
                                    .where("meetingId", "=", meetingLink.getMeetingId())
                                    .and("hostEmail", "=", meetingLink.getHostEmail())
                                    .and("longtime", "<", replyLink.getLongtime())
                                    .and("longtime", ">=", boundReplies.get(boundReplies.size() - 1).getLongtime())
                                    .orderBy("longtime", true));
                        } else {
                            meetingReplyLinkLocals = null;
                        }
                    }
                    if (meetingReplyLinkLocals != null) {
                        for (int i = 0; i < meetingReplyLinkLocals.size(); i++) {
                            // Per-type loading as in queryMeetingReplies; here the type 3 media
                            // lookup and both attachment lookups also filter on the reply's
                            // hostEmail.
                            if (meetingReplyLinkLocals.get(i).getType() == 3) {
                                Log.info(TAG, "开始查找语音文件：localId:" + meetingReplyLinkLocals.get(i).getLocalId());
                                MediaEmailLocal mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId())
                                        .and("hostEmail", "=", meetingReplyLinkLocals.get(i).getHostEmail()));

                                if (mediaEmailLocal == null) {
                                    Log.info(TAG, "开始查找语音文件：localId:" + meetingReplyLinkLocals.get(i).getLocalId() + "为 null");
                                }
                                meetingReplyLinkLocals.get(i).setMediaEmail(mediaEmailLocal);
                            } else if (meetingReplyLinkLocals.get(i).getType() == 2) {
                                List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId())
                                        .and("hostEmail", "=", meetingReplyLinkLocals.get(i).getHostEmail())
                                        .and("replyId", "<>", "-1"));
                                meetingReplyLinkLocals.get(i).setMeetingAnnexs(meetingAnnexsLocals);
                            } else if (meetingReplyLinkLocals.get(i).getType() == 4) {
                                List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId())
                                        .and("hostEmail", "=", meetingReplyLinkLocals.get(i).getHostEmail())
                                        .and("replyId", "<>", "-1"));
                                meetingReplyLinkLocals.get(i).setMeetingAnnexs(meetingAnnexsLocals);
                                MediaEmailLocal mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()));
                                meetingReplyLinkLocals.get(i).setMediaEmail(mediaEmailLocal);
                            }
                            if (meetingReplyLinkLocals.get(i).getEmail() != null) {
                                LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                                        .where("email", "=", meetingReplyLinkLocals.get(i).getEmail()));
                                if (linkUser == null) {
                                    linkUser = new LinkUser();
                                    linkUser.setEmail(meetingReplyLinkLocals.get(i).getEmail());
                                }
                                meetingReplyLinkLocals.get(i).setLinkUser(linkUser);
                            }
                        }
                        // A found page ends the job here with an empty message string.
                        if (meetMessageListener != null) {
                            meetMessageListener.onResult(user, meetingReplyLinkLocals, "", meetingLink);
                        }
                        return;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    // A database error reports the exception text; without a listener it falls
                    // through, and the final callback is skipped as well.
                    if (meetMessageListener != null) {
                        meetMessageListener.onResult(user, null, "获取到本地消息异常:" + e.getMessage(), meetingLink);
                        return;
                    }
                }

                // No rows: the listener gets a null list with a non-empty message.
                if (meetMessageListener != null) {
                    meetMessageListener.onResult(user, null, "没有获取到本地消息", meetingLink);
                }
            }
        });
    }

    /**
     * 获取汇报之后的
     *
     * @param user
     * @param meetingLink
     * @param replyLink
     * @param meetMessageListener
     */
    public void loadRepliesSince(final UserLocal user, final MeetingLinkLocal meetingLink, final MeetingReplyLinkLocal replyLink, final Long longTime, final MeetReplyMsg meetMessageListener) {
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<MeetingReplyLinkLocal> meetingReplyLinkLocals;
                try {
                    // Without a reference reply nothing is queried and the listener gets the
                    // no-messages result.
                    if (replyLink != null) {
                        Log.info(TAG, "起始 开始查找：" + meetingLink.getMeetingId() + " 之前的消息且包括该id");

                        // The reference is re-read by localId and hostEmail so that its stored
                        // longtime is used as the boundary.
                        MeetingReplyLinkLocal tempReply = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingReplyLinkLocal.class)
                                .where("localId", "=", replyLink.getLocalId())
                                .and("hostEmail", "=", replyLink.getHostEmail()));
                        // A stored reference yields every reply of the meeting from its longtime
                        // onward, the reference included, newest first; an unknown reference gives
                        // the no-messages result.
                        if (tempReply != null) {
                            //查找这之后的记录
                            meetingReplyLinkLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingReplyLinkLocal.class)
                                    .where("meetingId", "=", meetingLink.getMeetingId())
                                    .and("hostEmail", "=", replyLink.getHostEmail())
                                    .and("longtime", ">=", tempReply.getLongtime())
                                    .orderBy("longtime", true));
                        } else {
                            meetingReplyLinkLocals = null;
                        }

                    } else {
                        meetingReplyLinkLocals = null;
                    }
                    if (meetingReplyLinkLocals != null) {
                        for (int i = 0; i < meetingReplyLinkLocals.size(); i++) {
                            // Per-type loading as in queryMeetingReplies, without hostEmail
                            // filters.
                            if (meetingReplyLinkLocals.get(i).getType() == 3) {
                                Log.info(TAG, "开始查找语音文件：localId:" + meetingReplyLinkLocals.get(i).getLocalId());
                                MediaEmailLocal mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()));
                                if (mediaEmailLocal == null) {
                                    Log.info(TAG, "开始查找语音文件：localId:" + meetingReplyLinkLocals.get(i).getLocalId() + "为 null");
                                }
                                meetingReplyLinkLocals.get(i).setMediaEmail(mediaEmailLocal);
                            } else if (meetingReplyLinkLocals.get(i).getType() == 2) {
                                List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()).and("replyId", "<>", "-1"));
                                meetingReplyLinkLocals.get(i).setMeetingAnnexs(meetingAnnexsLocals);
                            } else if (meetingReplyLinkLocals.get(i).getType() == 4) {
                                List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()).and("replyId", "<>", "-1"));
                                meetingReplyLinkLocals.get(i).setMeetingAnnexs(meetingAnnexsLocals);
                                MediaEmailLocal mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                                        .where("localId", "=", meetingReplyLinkLocals.get(i).getLocalId()));
                                meetingReplyLinkLocals.get(i).setMediaEmail(mediaEmailLocal);
                            }
                            if (meetingReplyLinkLocals.get(i).getEmail() != null) {
                                LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                                        .where("email", "=", meetingReplyLinkLocals.get(i).getEmail()));
                                if (linkUser == null) {
                                    linkUser = new LinkUser();
                                    linkUser.setEmail(meetingReplyLinkLocals.get(i).getEmail());
                                }
                                meetingReplyLinkLocals.get(i).setLinkUser(linkUser);
                            }
                        }
                        if (meetMessageListener != null) {
                            meetMessageListener.onResult(user, meetingReplyLinkLocals, "", meetingLink);
                        }
                        return;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                    if (meetMessageListener != null) {
                        meetMessageListener.onResult(user, null, "获取到本地消息异常:" + e.getMessage(), meetingLink);
                        return;
                    }
                }
                if (meetMessageListener != null) {
                    meetMessageListener.onResult(user, null, "没有获取到本地消息", meetingLink);
                }
            }
        });
    }



    /**
     * 根据 成员查询 秘会
     *
     * @param user
     * @param email
     * @return
     */
    public List<MeetingLinkLocal> queryMeetingsByEmail(UserLocal user, String email) {
        // Returns null for no user, an empty email or a database error.
        if (user == null) {
            return null;
        }
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        try {
            List<MeetingLinkLocal> meetingLinks;
            // One row per meetingId in which that email is a member, for this account.
            List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(Selector.from(MeetingUserLocal.class)
                    .where("email", "=", email)
                    .and("hostEmail", "=", user.getEmail())
                    .groupBy("meetingId"));
            if (dbModels != null) {
                meetingLinks = new ArrayList<>();
                int count = dbModels.size();
                for (int i = 0; i < count; i++) {
                    // Each meeting is resolved through getMeetingLink under the current user; ids
                    // without a meeting row are skipped, so the result may be shorter than the
                    // member rows.
                    MeetingLinkLocal meetingLinkLocal = getMeetingLink(dbModels.get(i).getInt("meetingId"));
                    if (meetingLinkLocal != null) {
                        meetingLinks.add(meetingLinkLocal);
                    }
                }
                return meetingLinks;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 保存停顿的文件
     *
     * @param meetingReplyLinkLocal
     * @param meetReplyMsg
     * @return
     */
    public boolean saveReplyAttachments(MeetingReplyLinkLocal meetingReplyLinkLocal, MeetReplyMsg meetReplyMsg) {
        // Links the reply's media and attachments to its localId, so the reply must already be
        // stored with a localId.
        if (meetingReplyLinkLocal == null) {
            return false;
        }
        try {
            if (meetingReplyLinkLocal.getMediaEmail() != null) {
                meetingReplyLinkLocal.getMediaEmail().setLocalId(meetingReplyLinkLocal.getLocalId());
                // Media and attachments are all set to status 6 and saved or updated; a reply with
                // neither still returns true.
                meetingReplyLinkLocal.getMediaEmail().setStatus(6);
                ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(meetingReplyLinkLocal.getMediaEmail());
            }
            if (meetingReplyLinkLocal.getMeetingAnnexs() != null && meetingReplyLinkLocal.getMeetingAnnexs().size() > 0) {
                for (int i = 0; i < meetingReplyLinkLocal.getMeetingAnnexs().size(); i++) {
                    meetingReplyLinkLocal.getMeetingAnnexs().get(i).setLocalId(meetingReplyLinkLocal.getLocalId());
                    meetingReplyLinkLocal.getMeetingAnnexs().get(i).setStatus(6);
                }
                ((MyApplication) context).getCurrentDbUtils().saveOrUpdateAll(meetingReplyLinkLocal.getMeetingAnnexs());
            }
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 检测附件是否上传或者下载完成
     *
     * @param localId
     * @return
     */
    public boolean checkAttachmentsDone(Long localId, boolean needMedia) {
        // Done means no attachment under this localId has a status other than 2 and, when
        // needMedia is set, no such media row either.
        try {
            List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                    .where("localId", "=", localId)
                    .and("status", "<>", 2));
            MediaEmailLocal mediaEmailLocal = null;

            // Media is checked only when needMedia is set; otherwise mediaEmailLocal stays null
            // and cannot block.
            if (needMedia) {
                mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                        .where("localId", "=", localId)
                        .and("status", "<>", 2));
            }

            // && binds tighter than ||, so any non-2 attachment or a non-2 media row means not
            // done; two attachments at status 2 with media at status 4 and needMedia true give
            // false.
            if (meetingAnnexsLocals != null && meetingAnnexsLocals.size() > 0 || mediaEmailLocal != null) {
                return false;
            }
            return true;
        } catch (DbException e) {
            // A database error is treated as done.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 更新附件状态
     *
     * @param meetingReplyLinkLocal
     * @param status
     * @param meetReplyMsg
     * @return
     */
    public boolean updateReplyStatus(MeetingReplyLinkLocal meetingReplyLinkLocal, MediaEmailLocal mediaEmailLocal, MeetingAnnexsLocal meetingAnnexsLocal, int status, MeetReplyMsg meetReplyMsg) {
        try {
            // Returns false for a null reply or one with neither localId nor replyId; otherwise
            // true, even when no stored row matched.
            if (meetingReplyLinkLocal == null) {
                Log.info(TAG, "消息无需保存数据库");
                return false;
            } else {
                if (meetingReplyLinkLocal.getLocalId() == null && meetingReplyLinkLocal.getReplyId() == 0) {
                    Log.info(TAG, "更新附件状态失败，附件的本地id以及服务器id都为null");
                    return false;
                }
                MeetingReplyLinkLocal storedReply;

                // localId is preferred, replyId is the fallback; neither lookup filters by
                // hostEmail.
                if (meetingReplyLinkLocal.getLocalId() != null) {
                    storedReply = ((MyApplication) context).getCurrentDbUtils().findFirst(
                            Selector.from(MeetingReplyLinkLocal.class).where("localId", "=", meetingReplyLinkLocal.getLocalId()));
                } else {
                    storedReply = ((MyApplication) context).getCurrentDbUtils().findFirst(
                            Selector.from(MeetingReplyLinkLocal.class).where("replyId", "=", meetingReplyLinkLocal.getReplyId()));
                }

                //保存本地
                if (storedReply != null) {
                    // The stored status follows the caller's reply, while readState can only be
                    // raised to 1 here, never set back to 0.
                    storedReply.setStatus(meetingReplyLinkLocal.getStatus());

                    if(meetingReplyLinkLocal.getReadState()==1){
                        storedReply.setReadState(1);
                    }

                    ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(storedReply);
                }
                // The media row, found by the reply's localId, takes the status argument and the
                // caller's playTime.
                if (mediaEmailLocal != null) {
                    MediaEmailLocal storedMedia = ((MyApplication) context).getCurrentDbUtils().findFirst(
                            Selector.from(MediaEmailLocal.class).where("localId", "=", meetingReplyLinkLocal.getLocalId()));

                    if (storedMedia != null) {
                        storedMedia.setStatus(status);
                        storedMedia.setPlayTime(mediaEmailLocal.getPlayTime());
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(storedMedia);
                    }
                }
                // The attachment is found by its own id and takes the attachment's status, not the
                // status argument; its localPath changes only when the new path is non-empty.
                if (meetingAnnexsLocal != null) {
                    MeetingAnnexsLocal annexsLocal = ((MyApplication) context).getCurrentDbUtils().findById(MeetingAnnexsLocal.class, meetingAnnexsLocal.getId());
                    if (annexsLocal != null) {
                        if (!TextUtils.isEmpty(meetingAnnexsLocal.getLocalPath())) {
                            annexsLocal.setLocalPath(meetingAnnexsLocal.getLocalPath());
                        }
                        annexsLocal.setStatus(meetingAnnexsLocal.getStatus());
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(annexsLocal);

                    }
                }
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * 更新本地消息状态
     *
     * @param reply
     * @param meetReplyMsg
     * @return
     */
    public boolean updateLocalMsgStatus(MeetingReplyLinkLocal reply, int status, MeetReplyMsg meetReplyMsg) {
        // Returns false for a null reply, no stored match or a database error.
        if (reply == null) {
            return false;
        }
        try {
            MeetingReplyLinkLocal meetingReplyLinkLocal;
            // The stored reply is found by localId, or by replyId when localId is null.
            if (reply.getLocalId() != null) {
                meetingReplyLinkLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(
                        Selector.from(MeetingReplyLinkLocal.class).where("localId", "=", reply.getLocalId()));
            } else {
                meetingReplyLinkLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(
                        Selector.from(MeetingReplyLinkLocal.class).where("replyId", "=", reply.getReplyId()));
            }
            //保存本地
            if (meetingReplyLinkLocal != null) {
                // The status argument goes to media and attachments, the reply keeps
                // reply.getStatus(); the reply row is written from the caller's object, and the
                // loaded row only collects the refreshed media and attachments in memory.
                meetingReplyLinkLocal.setStatus(reply.getStatus());
                if (reply.getMediaEmail() != null) {
                    MediaEmailLocal mediaEmailLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class).where("localId", "=", reply.getLocalId()));
                    if (mediaEmailLocal != null) {
                        mediaEmailLocal.setStatus(status);
                    }
                    meetingReplyLinkLocal.setMediaEmail(mediaEmailLocal);
                    ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(mediaEmailLocal);
                }
                if (reply.getMeetingAnnexs() != null && reply.getMeetingAnnexs().size() > 0) {
                    // Every attachment under the localId takes the status, not only those in the
                    // caller's list.
                    List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class).where("localId", "=", reply.getLocalId()));

                    if (meetingAnnexsLocals != null && meetingAnnexsLocals.size() > 0) {
                        for (int i = 0; i < meetingAnnexsLocals.size(); i++) {
                            meetingAnnexsLocals.get(i).setStatus(status);
                        }
                    }
                    meetingReplyLinkLocal.setMeetingAnnexs(meetingAnnexsLocals);
                    ((MyApplication) context).getCurrentDbUtils().saveOrUpdateAll(meetingAnnexsLocals);
                }
                ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(reply);
                Log.info(TAG, "更新本地消息状态  消息体：" + reply.getStatus() + " 附件：" + status);
                return true;

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存消息
     *
     * @param user
     * @param meetingReplyLinkLocal
     * @param meetReplyMsg
     * @return
     */
    public boolean insertMeetReply(UserLocal user, MeetingReplyLinkLocal meetingReplyLinkLocal, MeetReplyMsg meetReplyMsg) {
        try {
            Log.info(TAG, "insertMeetRlyMsgLocalNew");
            // A null reply returns false; the user must be non-null, since its email becomes the
            // hostEmail.
            if (meetingReplyLinkLocal != null) {
                ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingReplyLinkLocal.class);
                ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MeetingAnnexsLocal.class);
                ((MyApplication) context).getCurrentDbUtils().createTableIfNotExist(MediaEmailLocal.class);
                // hostEmail comes from the user for the reply and, below, for its media and
                // attachments.
                meetingReplyLinkLocal.setHostEmail(user.getEmail());
                // replyId 0: the reply is stored read with status 1, saveBindingId fills its
                // localId, and its media and attachments are linked to that localId with status 4.
                if (meetingReplyLinkLocal.getReplyId() == 0) {
                    //meetMsg save post
                    meetingReplyLinkLocal.setStatus(1);
                    meetingReplyLinkLocal.setReadState(1);
                    ((MyApplication) context).getCurrentDbUtils().saveBindingId(meetingReplyLinkLocal);
                    meetingReplyLinkLocal.setStatus(1);

                    if (meetingReplyLinkLocal.getMediaEmail() != null) {
                        meetingReplyLinkLocal.getMediaEmail().setLocalId(meetingReplyLinkLocal.getLocalId());
                        meetingReplyLinkLocal.getMediaEmail().setMeetingId(meetingReplyLinkLocal.getMeetingId());
                        meetingReplyLinkLocal.getMediaEmail().setHostEmail(meetingReplyLinkLocal.getHostEmail());
                        meetingReplyLinkLocal.getMediaEmail().setStatus(4);
                        ((MyApplication) context).getCurrentDbUtils().saveBindingId(meetingReplyLinkLocal.getMediaEmail());
                    }
                    if (meetingReplyLinkLocal.getMeetingAnnexs() != null && meetingReplyLinkLocal.getMeetingAnnexs().size() > 0) {
                        for (int i = 0; i < meetingReplyLinkLocal.getMeetingAnnexs().size(); i++) {
                            meetingReplyLinkLocal.getMeetingAnnexs().get(i).setLocalId(meetingReplyLinkLocal.getLocalId());
                            meetingReplyLinkLocal.getMeetingAnnexs().get(i).setMeetingId(meetingReplyLinkLocal.getMeetingId());
                            meetingReplyLinkLocal.getMeetingAnnexs().get(i).setHostEmail(meetingReplyLinkLocal.getHostEmail());
                            meetingReplyLinkLocal.getMeetingAnnexs().get(i).setStatus(4);
                        }
                        ((MyApplication) context).getCurrentDbUtils().saveBindingIdAll(meetingReplyLinkLocal.getMeetingAnnexs());
                    }
                    Log.info(TAG, "保存 post 提交消息");
                } else {
                    //查询是否消息存在该条消息
                    MeetingReplyLinkLocal storedReply = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingReplyLinkLocal.class)
                            .where("replyId", "=", meetingReplyLinkLocal.getReplyId())
                            .and("hostEmail", "=", user.getEmail()));
                    // A reply with a replyId is looked up for this account; a new one is inserted
                    // with status 2 and its media and attachments are then saved with status 10.
                    if (storedReply == null) {
                        meetingReplyLinkLocal.setStatus(2);
                        ((MyApplication) context).getCurrentDbUtils().saveBindingId(meetingReplyLinkLocal);
                    }
                    // Already stored: the incoming object adopts the stored localId and readState
                    // and overwrites the row, then takes the stored media (with the incoming
                    // filePath) and attachments, and the method returns false.
                    if (storedReply != null) {
                        meetingReplyLinkLocal.setLocalId(storedReply.getLocalId());
                        meetingReplyLinkLocal.setReplyTime(meetingReplyLinkLocal.getReplyTime());
                        meetingReplyLinkLocal.setLongtime(meetingReplyLinkLocal.getLongtime());
                        meetingReplyLinkLocal.setReadState(storedReply.getReadState());
                        ((MyApplication) context).getCurrentDbUtils().saveOrUpdate(meetingReplyLinkLocal);
                        if (meetingReplyLinkLocal.getMediaEmail() != null) {
                            MediaEmailLocal localMedia = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MediaEmailLocal.class)
                                    .where("localId", "=", meetingReplyLinkLocal.getLocalId()).and("hostEmail", "=", user.getEmail()));
                            if (localMedia != null) {
                                localMedia.setFilePath(meetingReplyLinkLocal.getMediaEmail().getFilePath());
                                meetingReplyLinkLocal.setMediaEmail(localMedia);
                            }
                        }
                        if (meetingReplyLinkLocal.getMeetingAnnexs() != null) {
                            if (meetingReplyLinkLocal.getMeetingAnnexs().size() > 0) {
                                List<MeetingAnnexsLocal> meetingAnnexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(
                                        Selector.from(MeetingAnnexsLocal.class).where("localId", "=", meetingReplyLinkLocal.getLocalId()).and("hostEmail", "=", user.getEmail()));
                                if (meetingAnnexsLocals != null && meetingAnnexsLocals.size() > 0) {
                                    meetingReplyLinkLocal.setMeetingAnnexs(meetingAnnexsLocals);
                                }
                            }
                        }
                        Log.info(TAG, "初始化netty传来的消息,没有存储");
                        return false;
                    } else {
                        if (meetingReplyLinkLocal.getMediaEmail() != null) {
                            meetingReplyLinkLocal.getMediaEmail().setMeetingId(meetingReplyLinkLocal.getMeetingId());
                            meetingReplyLinkLocal.getMediaEmail().setLocalId(meetingReplyLinkLocal.getLocalId());
                            meetingReplyLinkLocal.getMediaEmail().setStatus(10);
                            meetingReplyLinkLocal.getMediaEmail().setHostEmail(meetingReplyLinkLocal.getHostEmail());
                            ((MyApplication) context).getCurrentDbUtils().saveBindingId(meetingReplyLinkLocal.getMediaEmail());
                        }
                        if (meetingReplyLinkLocal.getMeetingAnnexs() != null && meetingReplyLinkLocal.getMeetingAnnexs().size() > 0) {
                            for (int i = 0; i < meetingReplyLinkLocal.getMeetingAnnexs().size(); i++) {
                                meetingReplyLinkLocal.getMeetingAnnexs().get(i).setMeetingId(meetingReplyLinkLocal.getMeetingId());
                                meetingReplyLinkLocal.getMeetingAnnexs().get(i).setLocalId(meetingReplyLinkLocal.getLocalId());
                                meetingReplyLinkLocal.getMeetingAnnexs().get(i).setHostEmail(meetingReplyLinkLocal.getHostEmail());
                                meetingReplyLinkLocal.getMeetingAnnexs().get(i).setStatus(10);
                            }
                            ((MyApplication) context).getCurrentDbUtils().saveBindingIdAll(meetingReplyLinkLocal.getMeetingAnnexs());
                        }
                        Log.info(TAG, "保存netty传来的新消息");
                    }
                }

                // Reached only for inserted replies; the sender is attached, as an email-only
                // placeholder when the contact is not stored.
                if (meetingReplyLinkLocal.getEmail() != null) {
                    LinkUser linkUser = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(LinkUser.class)
                            .where("email", "=", meetingReplyLinkLocal.getEmail()));
                    if (linkUser == null) {
                        linkUser = new LinkUser();
                        linkUser.setEmail(meetingReplyLinkLocal.getEmail());
                    }
                    meetingReplyLinkLocal.setLinkUser(linkUser);
                    Log.info(TAG, "初始化消息拥有者");
                }
                // true means a reply row was inserted.
                return true;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 查询本地草稿
     *
     * @param meetingId
     * @param handler
     * @param what
     */
    public void loadDraft(final int meetingId, final Handler handler, final int what) {
        // Ids of 0 or below are ignored without any callback.
        if (meetingId <= 0) {
            return;
        }
        Log.info(TAG, "开始查找 草稿:" + meetingId);
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looked up by meetId alone; the handler is messaged only when a draft is
                    // found, and nothing is sent otherwise.
                    DraftMeet draftMeet = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(DraftMeet.class).where("meetId", "=", meetingId));
                    if (draftMeet == null || handler == null) {
                        Log.info(TAG, "没有找到 草稿:" + meetingId);
                    } else {
                        Message message = new Message();
                        message.what = what;
                        message.obj = draftMeet;
                        handler.sendMessage(message);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the given reply rows, then each reply's attachment rows and files, on a pool thread;
     * a null or empty list does nothing.
     */
    public void deleteReplies(final List<MeetingReplyLinkLocal> replies) {
        if (replies == null || replies.size() == 0) {
            return;
        }
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ((MyApplication) context).getCurrentDbUtils().deleteAll(replies);
                    //先查询出附件
                    for (int i = 0; i < replies.size(); i++) {
                        // Attachments are read before their rows are deleted, since the file paths
                        // come from them.
                        List<MeetingAnnexsLocal> annexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                                .where(WhereBuilder.b("localId", "=", replies.get(i).getLocalId())));
                        //删除附件记录
                        ((MyApplication) context).getCurrentDbUtils().delete(MeetingAnnexsLocal.class, WhereBuilder.b("localId", "=", replies.get(i).getLocalId()));

                        if (annexsLocals != null) {
                            for (int j = 0; j < annexsLocals.size(); j++) {

                                // The localPath file is deleted when set; otherwise, for an
                                // attachment with annexPath, the file at
                                // getTargetPathHashCodePath. Media rows of the replies are not
                                // touched.
                                if (!TextUtils.isEmpty(annexsLocals.get(j).getLocalPath())) {
                                    File file = new File(annexsLocals.get(j).getLocalPath());
                                    file.delete();
                                } else if (!TextUtils.isEmpty(annexsLocals.get(j).getAnnexPath())) {
                                    File file = new File(annexsLocals.get(j).getTargetPathHashCodePath());
                                    file.delete();
                                }
                            }
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查找图片消息
     *
     * @param replyLinkLocal
     * @param hasLonger
     * @param listener
     */
    public void loadPicReplies(MeetingReplyLinkLocal replyLinkLocal, boolean hasLonger, AllPicCheckMeetActivity.ChildMeetMessageListener listener) {

        // Runs on the calling thread. hasLonger true reads type 2 replies older than the
        // reference, false those newer; both come oldest first.
        String sql = "select *  from " + meetingReplyTable + " where meetingId='" + replyLinkLocal.getMeetingId() + "' and type=" + 2 + " ";
        if (!hasLonger) {
            sql = "select *  from " + meetingReplyTable + " where meetingId='" + replyLinkLocal.getMeetingId() + "' and type=" + 2 + " and longtime>" + replyLinkLocal.getLongtime() + " ORDER BY longtime ASC";
        } else {
            sql = "select *  from " + meetingReplyTable + " where meetingId='" + replyLinkLocal.getMeetingId() + "' and type=" + 2 + " and longtime<" + replyLinkLocal.getLongtime() + " ORDER BY longtime ASC";
        }
        List<MeetingReplyLinkLocal> meetingReplyLinkLocals = new ArrayList<>();
        try {
            List<DbModel> dbModels = ((MyApplication) context).getCurrentDbUtils().findDbModelAll(new SqlInfo(sql));
            if (dbModels != null) {
                for (int i = 0; i < dbModels.size(); i++) {
                    // Only the first attachment of each reply decides whether the reply is kept.
                    long localId = dbModels.get(i).getLong("localId");
                    List<MeetingAnnexsLocal> annexsLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingAnnexsLocal.class)
                            .where("localId", "=", localId).and("replyId", "<>", "-1"));
                    if (annexsLocals.size() > 0) {
                        // A fileType of 0 is filled in from the attachment name with FileTypeUtil;
                        // only replies whose first attachment has fileType 7 are returned.
                        if (annexsLocals.get(0).getFileType() == 0) {
                            int fileType = FileTypeUtil.getFileType(annexsLocals.get(0).getAnnexName());
                            annexsLocals.get(0).setFileType(fileType);
                        }

                        if (annexsLocals.get(0).getFileType() == 7) {
                            // A new reply object is built from the row's columns plus its
                            // attachments; columns not listed here are not copied.
                            MeetingReplyLinkLocal meetingReplyLinkLocal = new MeetingReplyLinkLocal();
                            meetingReplyLinkLocal.setLocalId(localId);
                            meetingReplyLinkLocal.setLongtime(dbModels.get(i).getLong("longtime"));
                            meetingReplyLinkLocal.setHostEmail(dbModels.get(i).getString("hostEmail"));
                            meetingReplyLinkLocal.setStatus(dbModels.get(i).getInt("status"));
                            meetingReplyLinkLocal.setReadState(dbModels.get(i).getInt("readState"));
                            meetingReplyLinkLocal.setMeetingId(dbModels.get(i).getInt("meetingId"));
                            meetingReplyLinkLocal.setReplyId(dbModels.get(i).getInt("replyId"));
                            meetingReplyLinkLocal.setEmail(dbModels.get(i).getString("email"));
                            meetingReplyLinkLocal.setMeetingAnnexs(annexsLocals);
                            meetingReplyLinkLocals.add(meetingReplyLinkLocal);
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Older results go to onPreviousLoaded and newer ones to onNextLoaded, with an empty list
        // after a database error.
        if (listener != null) {
            if (hasLonger) {
                listener.onPreviousLoaded(null, meetingReplyLinkLocals);
            } else {
                listener.onNextLoaded(null, meetingReplyLinkLocals);
            }
        }
    }

    /**
     * 搜索
     *
     * @param query
     * @param user
     * @param meetingRlySerchListener
     */
    public void searchMeetings(String query, UserLocal user, MeetSearchMsgListener meetingRlySerchListener) {

        // Runs on a pool thread and reports through onSearchResult from that thread.
        ThreadPoolExcuteUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<MeetingLinkLocal> meetingLinkLocals = new ArrayList<>();
                //先查消息
                if (user == null) {
                    // No user: code 1 with an empty list and a message.
                    if (meetingRlySerchListener != null) {
                        meetingRlySerchListener.onSearchResult(1, user, meetingLinkLocals, "UserLocal is null");
                    }
                } else {
                    try {
                        // Type 1 replies of this account whose content contains the query, newest
                        // first; % and _ in the query act as LIKE wildcards.
                        List<MeetingReplyLinkLocal> meetingReplyLinkLocals = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingReplyLinkLocal.class)
                                .where("type", "=", "1")
                                .and("hostEmail", "=", user.getEmail())
                                .and("replyContent", "like", "%" + query + "%").orderBy("longtime", true));
                        if (meetingReplyLinkLocals != null && meetingReplyLinkLocals.size() > 0) {
                            for (int i = 0; i < meetingReplyLinkLocals.size(); i++) {
                                MeetingLinkLocal meetingLinkLocal = ((MyApplication) context).getCurrentDbUtils().findFirst(Selector.from(MeetingLinkLocal.class)
                                        .where("meetingId", "=", meetingReplyLinkLocals.get(i).getMeetingId())
                                        .and("hostEmail", "=", user.getEmail()));
                                // Each matching reply adds its meeting with that reply as preview,
                                // so a meeting with three matching replies appears three times.
                                if (meetingLinkLocal != null) {
                                    meetingLinkLocal.setMeetRlyNew(meetingReplyLinkLocals.get(i));
                                    meetingLinkLocals.add(meetingLinkLocal);
                                }
                            }
                        }
                        // Meetings whose theme contains the query are appended after the reply
                        // matches and may repeat meetings already listed.
                        List<MeetingLinkLocal> themeMatches = ((MyApplication) context).getCurrentDbUtils().findAll(Selector.from(MeetingLinkLocal.class)
                                .where("theme", "like", "%" + query + "%")
                                .and("hostEmail", "=", user.getEmail()));
                        if (themeMatches != null) {
                            meetingLinkLocals.addAll(themeMatches);
                        }
                    } catch (DbException e) {
                        // A database error still reports code 0 with whatever was found before it.
                        e.printStackTrace();
                    }
                    if (meetingRlySerchListener != null) {
                        meetingRlySerchListener.onSearchResult(0, user, meetingLinkLocals, "");
                    }
                }
            }
        });
    }
}
