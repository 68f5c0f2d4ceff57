/*
 * Builds reply records (MeetingReplyLinkLocal) for a meeting and saves them. Every method fills
 * the same fields: to=true, toEmail and hostEmail set to the user's email, and a LinkUser that
 * holds only an email. Only the type, sender, timestamps, content and target database differ.
 * saveAcceptReply and saveMessageReply write to the database chosen by the user's email.
 * sendInvite, saveMessageReplyFromBean and saveReply write to the current database through the
 * held context, which must be the MyApplication object. A failed save is only printed.
 */
package com.fendanix.hiibook.controller;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.netclient.bean.MeetingMsgBean;

public class MeetNotifyController {
    private static MeetNotifyController instance = null;
    private Context context = null;

    private MeetNotifyController(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized; the first context passed is kept.
     */
    public static MeetNotifyController getInstance(Context context) {
        if (instance == null) {
            instance = new MeetNotifyController(context);
        }
        return instance;
    }

    /**
     * Unlike the other methods, the sender, LinkUser and message text come from the meeting's
     * email rather than the user's, and the record is not returned.
     */
    public void sendInvite(MeetingLinkLocal data,UserLocal user){
        MeetingReplyLinkLocal msg = new MeetingReplyLinkLocal();
        msg.setHostEmail(user.getEmail());
        msg.setMeetingId(data.getMeetingId());
        // longtime and replyTime come from two separate clock reads, so they can differ by a
        // millisecond.
        msg.setLongtime(System.currentTimeMillis());
        msg.setTo(true);
        msg.setToEmail(user.getEmail());
        msg.setEmail(data.getEmail());
        msg.setReplyTime(System.currentTimeMillis());
        msg.setType(111);
        LinkUser linkUser = new LinkUser();
        linkUser.setEmail(data.getEmail());
        msg.setLinkUser(linkUser);
        // The text starts with the inviter's email.
        msg.setReplyContent(data.getEmail()+" 邀请您加入本秘会");
        try {
            DbUtils dbUtils = ((MyApplication) context).getCurrentDbUtils();
            dbUtils.saveBindingId(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 112. Uses the database of user's email rather than the current one, so it writes to
     * that account even if another is active. The record is returned even if the save failed.
     */
    public MeetingReplyLinkLocal saveAcceptReply(MeetingLinkLocal data,UserLocal user,String content){
        MeetingReplyLinkLocal msg = new MeetingReplyLinkLocal();
        msg.setHostEmail(user.getEmail());
        msg.setMeetingId(data.getMeetingId());
        msg.setLongtime(System.currentTimeMillis());
        msg.setTo(true);
        msg.setToEmail(user.getEmail());
        msg.setEmail(user.getEmail());
        msg.setReplyTime(System.currentTimeMillis());
        msg.setType(112);
        LinkUser linkUser = new LinkUser();
        linkUser.setEmail(user.getEmail());
        msg.setLinkUser(linkUser);
        msg.setReplyContent(content);
        try {
            DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(user.getEmail());
            dbUtils.saveBindingId(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * Type 111, written to the database of user's email. The record is returned whether or not
     * the save succeeded.
     */
    public MeetingReplyLinkLocal saveMessageReply(int meetId,UserLocal user,String content){
        MeetingReplyLinkLocal msg = new MeetingReplyLinkLocal();
        msg.setHostEmail(user.getEmail());
        msg.setMeetingId(meetId);
        msg.setLongtime(System.currentTimeMillis());
        msg.setTo(true);
        msg.setToEmail(user.getEmail());
        msg.setEmail(user.getEmail());
        msg.setReplyTime(System.currentTimeMillis());
        msg.setType(111);
        LinkUser linkUser = new LinkUser();
        linkUser.setEmail(user.getEmail());
        msg.setLinkUser(linkUser);
        msg.setReplyContent(content);
        try {
            DbUtils dbUtils = MyApplication.getInstance().getDbUtilsByEmail(user.getEmail());
            dbUtils.saveBindingId(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * longtime takes the bean's time rather than the current time, so the reply sorts by when the
     * message was sent; replyTime is still the current time.
     */
    public MeetingReplyLinkLocal saveMessageReplyFromBean(MeetingMsgBean msgDetail,UserLocal user,String content){
        MeetingReplyLinkLocal msg = new MeetingReplyLinkLocal();
        msg.setHostEmail(user.getEmail());
        msg.setMeetingId(msgDetail.getMeetingId());
        msg.setLongtime(msgDetail.getTime());
        msg.setTo(true);
        msg.setToEmail(user.getEmail());
        msg.setEmail(user.getEmail());
        msg.setReplyTime(System.currentTimeMillis());
        msg.setType(111);
        LinkUser linkUser = new LinkUser();
        linkUser.setEmail(user.getEmail());
        msg.setLinkUser(linkUser);
        msg.setReplyContent(content);
        try {
            // Current database, not the one chosen by the user's email used in saveMessageReply.
            DbUtils dbUtils = ((MyApplication) context).getCurrentDbUtils();
            dbUtils.saveBindingId(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }
    /**
     * Builds the same record as saveMessageReply; only the target database differs, which here is
     * the current one.
     */
    public MeetingReplyLinkLocal saveReply(int meetingId,UserLocal user,String content){
        MeetingReplyLinkLocal msg = new MeetingReplyLinkLocal();
        msg.setHostEmail(user.getEmail());
        msg.setMeetingId(meetingId);
        msg.setLongtime(System.currentTimeMillis());
        msg.setTo(true);
        msg.setToEmail(user.getEmail());
        msg.setEmail(user.getEmail());
        msg.setReplyTime(System.currentTimeMillis());
        msg.setType(111);
        LinkUser linkUser = new LinkUser();
        linkUser.setEmail(user.getEmail());
        msg.setLinkUser(linkUser);
        msg.setReplyContent(content);
        try {
            DbUtils dbUtils = ((MyApplication) context).getCurrentDbUtils();
            dbUtils.saveBindingId(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return msg;
    }

}
