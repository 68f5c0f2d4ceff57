/*
 * Stores and queries meeting notifications in the current account's database, reached by casting
 * the held context to MyApplication, so the context must be that application object. Lookups are
 * filtered by meeting id and the user's email. saveNewNotifications calls findNotifications to
 * skip notification ids already stored. markAsRead updates read state with raw SQL against
 * tableName.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.MeetNotification;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MeetNotcieController {
    private static MeetNotcieController instance = null;
    private Context context = null;
    /**
     * Must match the table xUtils creates for MeetNotification, because markAsRead writes raw SQL
     * against it.
     */
    private final String tableName = "com_fendanix_hiibook_entitys_MeetNotification";

    private MeetNotcieController(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized; the first context passed is kept and later ones are ignored.
     */
    public static MeetNotcieController getInstance(Context context) {
        if (instance == null) {
            instance = new MeetNotcieController(context);
        }
        return instance;
    }
    /**
     * Ordered by time; returns null when a database error occurs.
     */
    public List<MeetNotification> findNotifications(UserLocal param,int meetId) {
        List<MeetNotification> result = null;
        try {
            DbUtils dbUtils = ((MyApplication) context).getCurrentDbUtils();
            result = dbUtils.findAll(Selector.from(MeetNotification.class).
                    where("meetingId", "=", meetId)
                    .and("email","=",param.getEmail())
                    .orderBy("time"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Only readState 2 counts as unread; 0 is returned on error.
     */
    public long countUnread(UserLocal param,int meetId) {
        long result = 0;
        try {
            DbUtils dbUtils = ((MyApplication) context).getCurrentDbUtils();
            result = dbUtils.count(Selector.from(MeetNotification.class)
                    .where("meetingId", "=", meetId)
                    .and("email","=",param.getEmail())
                    .and("readState","=",2));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void saveNewNotifications(UserLocal param,int meetId, List<MeetNotification> newNots) {
        if(newNots!=null&&param!=null){
            // Filters on notifyId only. Example: stored {A,B} and incoming {B,C} saves only C;
            // duplicates inside the incoming list are both kept.
            List<MeetNotification> oldNots = findNotifications(param,meetId);
            Set<String> oldNotIds = new HashSet<>();
            if(oldNots!=null){
                for(MeetNotification o:oldNots){
                    oldNotIds.add(o.getNotifyId());
                }
            }
            List<MeetNotification> changeNots = new ArrayList<>();
            for(MeetNotification n:newNots){
                if(!oldNotIds.contains(n.getNotifyId())){
                    changeNots.add(n);
                }
            }
            if(changeNots.size()>0) {
                try {
                    DbUtils dbUtils = ((MyApplication) context).getCurrentDbUtils();
                    dbUtils.saveOrUpdateAll(changeNots);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void markAsRead(UserLocal param,int meetId) {
        // Sets readState to 1 on this meeting's rows for the email that are not already 1; the
        // email is bound as a parameter.
        String upSql = "update "+tableName+
                "  set readState="+1+
                "  where meetingId ='"+meetId+"' and readState<>"+1+" and email=?";
        try {
            DbUtils dbUtils =((MyApplication) context).getCurrentDbUtils();
            dbUtils.execNonQuery(new SqlInfo(upSql, param.getEmail()));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

}
