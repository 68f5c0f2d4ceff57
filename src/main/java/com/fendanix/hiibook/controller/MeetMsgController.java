/*
 * Keeps per-account meeting data in the local xUtils databases, choosing a database from the given
 * user or email on each call. syncAllMeet runs a first full meeting sync once per email by setting
 * a preference flag and queuing background handlers on the application's task worker.
 * saveMeetingData fills derived fields on a meeting and writes the meeting, the host's membership
 * row and any annexes. saveMeetingIfAbsent inserts a meeting only if the account does not already
 * have one with that meetingId. findSharedMeeting uses raw SQL to find a two-member meeting that
 * includes a given email.
 */
package com.fendanix.hiibook.controller;

import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.DbTableName;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MeetAllSyncModel;
import com.fendanix.hiibook.model.netclient.res.DbUpdateObj;
import com.fendanix.hiibook.tasks.DbUpdateObjHandler;
import com.fendanix.hiibook.tasks.SyncAllMeetHandler;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.Log;
import com.fendanix.hiibook.utils.SpCache;

import java.util.ArrayList;
import java.util.List;

public class MeetMsgController {
    /**
     * Log tag, used only by findSharedMeeting.
     */
    private final String tag = "MeetMsgController";
    private static MeetMsgController instance;
    private MeetMsgController(){
    }
    /**
     * Synchronized, so two threads calling this for the first time still share one instance.
     */
    public static synchronized MeetMsgController getInstance(){
        if(instance==null){
            if(instance==null){
                instance = new MeetMsgController();
            }
        }
        return instance;
    }
    /**
     * Runs once per account email. A null user, meet or meetingList makes this a no-op.
     */
    public void syncAllMeet(UserLocal user,MeetAllSyncModel meet){
        if(user!=null&&meet!=null&&meet.meetingList!=null){
            // The key is the prefix joined to the email, so each account has its own flag; the
            // default 0 means this account was never synced.
            boolean hasSync = SpCache.getInt("prefence_hiibook_meet_verssion"+user.getEmail(),0)!=0;
            if(!hasSync){
                // The flag is written before the work is queued, so a second call made before the
                // worker runs already sees 1 and skips.
                SpCache.putInt("prefence_hiibook_meet_verssion"+user.getEmail(),1);
                // Queued, not run here, so the sync happens after this method returns.
                MyApplication.getInstance().getTaskWorker().enqueue(new SyncAllMeetHandler(user,meet));
                if(meet.meetingUserList!=null&&meet.meetingUserList.size()>0){
                    // Stamps every member row with the account email before the list is passed to
                    // the background update.
                    for(MeetingUserLocal l:meet.meetingUserList){
                        l.setHostEmail(user.getEmail());
                    }
                // queue a database update carrying the meeting user list
                DbUpdateObj obj = new DbUpdateObj();
                // Type 1005 and arg1 2 are passed unchanged to DbUpdateObjHandler, which reads
                // them; the member list travels in m.obj.
                obj.setMsgType(1005);
                Message m = new Message();
                m.arg1 = 2;
                m.obj = meet.meetingUserList;
                obj.setMsg(m);
                // Queued only for a non-empty member list; with a null or empty list only the
                // SyncAllMeetHandler is queued.
                MyApplication.getInstance().getTaskWorker().enqueue(new DbUpdateObjHandler(MyApplication.getInstance(),obj));
                }
            }
        }
    }


    /**
     * Database errors propagate to the caller; when none occurs the result is always true.
     */
    private boolean saveMeetingData(UserLocal user,MeetingLinkLocal data) throws DbException {
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByUser(user);
        // A sendTime of 0 means none was given, so the current time is used; for example, sendTime
        // 1700 gives longtime 1700.
        if(data.getSendTime()!=0){
            data.setLongtime(data.getSendTime());
        }else{
            data.setLongtime(System.currentTimeMillis());
        }
        List<LinkUser> cUsers = data.getUserList();
        // A null user list is replaced by an empty one, so allUsers is built from an empty list
        // rather than from null.
        if(cUsers==null){
            cUsers = new ArrayList<>();
        }
        data.setAllUsers(GsonUtils.toJson(cUsers));
        // 保存该会议的数据
        dbUtils.saveBindingId(data);
        //将自己保存到会议参与人员表
        MeetingUserLocal meetingUserLocal = new MeetingUserLocal();
        // The host's own membership row uses hostEmail for both its email and its hostEmail.
        meetingUserLocal.setMeetingId(data.getMeetingId());
        meetingUserLocal.setEmail(data.getHostEmail());
        meetingUserLocal.setHostEmail(data.getHostEmail());

        dbUtils.saveBindingId(meetingUserLocal);
        //保存消息、文件
        if(data.getMeetingAnnexs()!=null){
            // Each annex is given localId 0 and replyId -1 before the bulk save.
            for(int i=0;i<data.getMeetingAnnexs().size();i++){
                data.getMeetingAnnexs().get(i).setLocalId(0L);
                data.getMeetingAnnexs().get(i).setReplyId(-1);
            }
            dbUtils.saveBindingIdAll(data.getMeetingAnnexs());
        }
        //加载发起人
        if(data.getHostUser()==null){
            // The host is looked up by the meeting's email, not by hostEmail; if no contact
            // matches, a LinkUser holding only that email is used.
            LinkUser linkuser = dbUtils.findFirst(Selector.from(LinkUser.class).
                    where("email", "=", data.getEmail()));
            if(linkuser==null){
                linkuser = new LinkUser();
                linkuser.setEmail(data.getEmail());
            }
            data.setHostUser(linkuser);
        }
        // hostUser, msgNum and meetRlyNew are set after the meeting row was saved, so this method
        // leaves them only on the in-memory object.
        int readReplyNum = MeetLocalController.getInstance(MyApplication.getInstance()).countUnreadOfMeeting(user,data).intValue();
        data.setMsgNum(readReplyNum);
        // orderBy with no descending flag sorts ascending, so this is the earliest reply by
        // longtime for this account and meeting.
        MeetingReplyLinkLocal firstReply = dbUtils.findFirst(Selector.from(MeetingReplyLinkLocal.class).
                where("hostEmail","=",user.getEmail()).
                and("meetingId","=",data.getMeetingId()).
                orderBy("longtime"));
        if(firstReply!=null){
            data.setMeetRlyNew(firstReply);
        }
        return true;
    }
    public void saveMeetingIfAbsent(UserLocal user,MeetingLinkLocal data){
        if(data==null||user==null){
            return;
        }
        // hostEmail is overwritten with the account email before the lookup, so duplicates are
        // checked on the pair of meetingId and this account.
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(user.getEmail());
        data.setHostEmail(user.getEmail());
        try {
            // Creates the table first, so the lookup and the save work on a fresh database.
            dbUtils.createTableIfNotExist(MeetingLinkLocal.class);
            MeetingLinkLocal l = dbUtils.findFirst(Selector.from(MeetingLinkLocal.class).
                    where("meetingId", "=", data.getMeetingId())
                    .and("hostEmail","=",data.getHostEmail()));
            if(l==null){
                // An existing row is left as it is: this method never updates.
                dbUtils.save(data);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    public MeetingLinkLocal findSharedMeeting(List<String> emails, UserLocal user) {
        MeetingLinkLocal result = null;
        DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByUser(user);
        // Only a single email is handled; an empty list or a list with several emails returns
        // null.
        if(emails.size()==1){
            // meetings with exactly two members, one of them the given email
            String sql="select b.meetingId from "+ DbTableName.MEETING_USER_TABLE+" b \n" +
                    "left join \n" +
                    "(select meetingId,count(meetingId) num from "+ DbTableName.MEETING_USER_TABLE+" group by meetingId) a\n" +
                    " on a.meetingId=b.meetingId  where a.num=2  " +
                    "and b.email=? order by b.meetingId desc";
            // The subquery counts rows per meeting and the join keeps meetings with exactly two
            // rows where b.email matches; the highest meetingId wins. Example: meeting 7 has {a,b}
            // and meeting 9 has {a,c}, so searching for a gives 9.
            Log.info(tag,"checkExistMeet sql:" + sql);
            try {
                // The email is bound as a query parameter.
                DbModel dm = dbUtils.findDbModelFirst(new SqlInfo(sql, emails.get(0)));
                if(dm!=null) {
                    int existMeetId = dm.getInt("meetingId");
                    // Loads the full meeting through MeetLocalController; that lookup can still
                    // return null.
                    result = MeetLocalController.getInstance(MyApplication.getInstance()).getMeetingLink(existMeetId);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
