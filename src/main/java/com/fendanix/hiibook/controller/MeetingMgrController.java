/*
 * Reads and updates meeting members and meeting records in the current account's database. The
 * count methods load the matching members and return the list size. If a query fails, the initial
 * empty list stays, so the count is 0. updatePermissions uses findMeetingUser to load each member,
 * overwrites its permission fields and saves the row.
 */
package com.fendanix.hiibook.controller;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingUserLocal;
import com.fendanix.hiibook.model.MeetAllRolePermission;

import java.util.ArrayList;
import java.util.List;

public class MeetingMgrController extends BaseController{
    private static MeetingMgrController instance = null;
    public static synchronized MeetingMgrController getInstance(){
        if(instance == null){
            instance = new MeetingMgrController();
        }
        return instance;
    }
    /**
     * Takes meetingId as a String while the other lookups take an int; returns null on error.
     */
    public List<MeetingUserLocal> findUsersByMeeting(String meetingId){
        List<MeetingUserLocal> data = null;
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        try {
            data = dbUtils.findAll(Selector.from(MeetingUserLocal.class).where("meetingId", "=", meetingId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return  data;
    }
    /**
     * saveOrUpdate inserts the row or updates the existing one with the same id.
     */
    public void saveMeetingUser(MeetingUserLocal meetingUser){
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        try {
            dbUtils.saveOrUpdate(meetingUser);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * The first member matching both email and meeting; null when there is none or on error.
     */
    public MeetingUserLocal findMeetingUser(String email,int meetingId){
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        MeetingUserLocal cur = null;
        try {
            cur  = dbUtils.findFirst(Selector.from(MeetingUserLocal.class).
                    where("email","=",email).
                    and("meetingId", "=", meetingId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cur;
    }
    /**
     * Counts members whose role equals roleName exactly; for example, two ADMIN rows in meeting 5
     * give countByRole("ADMIN", 5) == 2.
     */
    public int countByRole(String roleName, int meetingID) {
        List<MeetingUserLocal> list = new ArrayList<MeetingUserLocal>();
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        try {
            list = dbUtils.findAll(Selector.from(MeetingUserLocal.class).
                    where("meetingId","=",meetingID).and("role","=",roleName));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list.size();
    }
    /**
     * Counts members with content sharing off (0), leaving out SUPER_ADMIN.
     */
    public int countNoContentShare(int meetingID) {
        List<MeetingUserLocal> list = new ArrayList<MeetingUserLocal>();
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        try {
            list = dbUtils.findAll(Selector.from(MeetingUserLocal.class).
                    where("meetingId","=",meetingID)
                    .and("status_content_share","=",0).and("role","<>","SUPER_ADMIN"));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list.size();
    }
    /**
     * Null entries are skipped; for each other entry, user rights, content sharing, history access
     * and role are copied onto that member, and each row is saved separately, so a failed save is
     * printed and the loop goes on.
     */
    public void updatePermissions(int meetingId,List<MeetAllRolePermission> permission) {
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        if(permission!=null&&permission.size()>0){
            for(int i = 0;i<permission.size();i++){
                MeetAllRolePermission o = permission.get(i);
                if(o!=null){
                    MeetingUserLocal mu  = findMeetingUser(o.email,meetingId);
                    mu.setStatus_add_delete_user(o.m_user);
                    mu.setStatus_content_share(o.m_sharecontent);
                    mu.setStatus_history_msg(o.m_history);
                    mu.setRole(o.role);
                    try {
                        dbUtils.saveOrUpdate(mu);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Counts members with history access off (0), leaving out SUPER_ADMIN.
     */
    public int countNoHistoryAccess(int meetingID) {
        List<MeetingUserLocal> list = new ArrayList<MeetingUserLocal>();
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        try {
            list = dbUtils.findAll(Selector.from(MeetingUserLocal.class).
                    where("meetingId", "=", meetingID).
                    and("status_history_msg", "=", 0).and("role","<>","SUPER_ADMIN"));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list.size();
    }

    /**
     * "!=" here and "<>" elsewhere are the same test in SQLite.
     */
    public int countNoAddDeleteUser(int meetingID) {
        List<MeetingUserLocal> list = new ArrayList<MeetingUserLocal>();
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        try {
            list = dbUtils.findAll(Selector.from(MeetingUserLocal.class).
                    where("meetingId", "=", meetingID).
                    and("status_add_delete_user", "=", 0).and("role","!=","SUPER_ADMIN"));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list.size();
    }

    public void saveMeetingLink(MeetingLinkLocal meetingLink) {
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        try {
            dbUtils.saveOrUpdate(meetingLink);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters only on meetingId, within the current account's database.
     */
    public MeetingLinkLocal findMeetingLink(int meetingId) {
        DbUtils dbUtils = MyApplication.getInstance().getCurrentDbUtils();
        MeetingLinkLocal cur = null;
        try {
            cur  = dbUtils.findFirst(Selector.from(MeetingLinkLocal.class).
                    where("meetingId", "=", meetingId));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cur;
    }
}
