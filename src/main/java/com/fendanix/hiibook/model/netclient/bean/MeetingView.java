/*
 * Wraps a whole meeting as returned by the server: the meeting itself, its member records,
 * participant users, media and file lists, and a list of reply beans that each carry their own
 * media and files. Every list field starts as an empty ArrayList, so a new instance can be
 * iterated without null checks until a setter stores null. Getters hand out the live lists, so a
 * caller that adds to one changes this object.
 */
package com.fendanix.hiibook.model.netclient.bean;

import com.fendanix.hiibook.model.netclient.bodys.MediaEmail;
import com.fendanix.hiibook.model.netclient.bodys.Meeting;
import com.fendanix.hiibook.model.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.model.netclient.bodys.MeetingUser;
import com.fendanix.hiibook.model.netclient.bodys.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务端返回的会议，用来接收网络请求
 */
public class MeetingView implements Serializable{
 
    private static final long serialVersionUID = 1L;
 
    /**
     * 会议
     */
    private Meeting meeting;
    
    /**
     * 会议人
     */
    private List<MeetingUser> meetinguserList = new ArrayList<MeetingUser>();
    
    /**
     * 参会人员
     */
    private List<User> userlist = new ArrayList<User>();

    /**
     * 语音集合
     */
    private List<MediaEmail> mediaemailList = new ArrayList<MediaEmail>();
    
    /**
     * 文件集合
     */
    private List<MeetingAnnexs> meetingannexsList = new ArrayList<MeetingAnnexs>();
    
    /**
     * 会议回复集合
     */
    private List<MeetingReplyBean> meetingreplyList = new ArrayList<MeetingReplyBean>();


    public Meeting getMeeting() {
        return meeting;
    }

    public void setMeeting(Meeting meeting) {
        this.meeting = meeting;
    }

    public List<MeetingUser> getMeetinguserList() {
        return meetinguserList;
    }

    public void setMeetinguserList(List<MeetingUser> meetinguserList) {
        // Stores the given reference, not a copy, so later changes to the caller's list are
        // visible here.
        this.meetinguserList = meetinguserList;
    }

    public List<User> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<User> userlist) {
        this.userlist = userlist;
    }

    public List<MediaEmail> getMediaemailList() {
        // These are the meeting-level media records; each reply bean in meetingreplyList holds its
        // own separate media list.
        return mediaemailList;
    }

    public void setMediaemailList(List<MediaEmail> mediaemailList) {
        this.mediaemailList = mediaemailList;
    }

    public List<MeetingAnnexs> getMeetingannexsList() {
        return meetingannexsList;
    }

    public void setMeetingannexsList(List<MeetingAnnexs> meetingannexsList) {
        this.meetingannexsList = meetingannexsList;
    }

    /**
     * Each reply bean holds its own media and file lists, kept apart from the meeting-level lists
     * above.
     */
    public List<MeetingReplyBean> getMeetingreplyList() {
        return meetingreplyList;
    }

    public void setMeetingreplyList(List<MeetingReplyBean> meetingreplyList) {
        this.meetingreplyList = meetingreplyList;
    }
    
}
