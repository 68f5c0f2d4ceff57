/*
 * Groups one meeting reply, its sender and the media and file lists attached to it, as decoded
 * from a network response; MeetingView keeps a list of these. Both lists start empty, so a freshly
 * built bean returns empty lists rather than null, while meetingReply and user stay null until
 * set.
 */
package com.fendanix.hiibook.model.netclient.bean;

import com.fendanix.hiibook.model.netclient.bodys.MediaEmail;
import com.fendanix.hiibook.model.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.model.netclient.bodys.MeetingReply;
import com.fendanix.hiibook.model.netclient.bodys.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议回复，用来接收网络请求
 */
public class MeetingReplyBean implements Serializable{
 
    /**
     * Fixed version id that Java serialization uses to match serialized copies with this class.
     */
    private static final long serialVersionUID = 1L;
 
    /**
     * 会议回复
     */
    private MeetingReply meetingReply;
    
    /**
     * 媒体集合
     */
    private List<MediaEmail> mediaemailList = new ArrayList<MediaEmail>();
    
    /**
     * 文件集合
     */
    private List<MeetingAnnexs> meetingannexsList = new ArrayList<MeetingAnnexs>();
    
    /**
     * 回复人
     */
    private User user;
    

    public MeetingReply getMeetingReply() {
        return meetingReply;
    }

    public void setMeetingReply(MeetingReply meetingReply) {
        this.meetingReply = meetingReply;
    }

    public List<MediaEmail> getMediaemailList() {
        return mediaemailList;
    }

    /**
     * Replaces the list reference itself, so passing null makes getMediaemailList return null.
     */
    public void setMediaemailList(List<MediaEmail> mediaemailList) {
        this.mediaemailList = mediaemailList;
    }

    public List<MeetingAnnexs> getMeetingannexsList() {
        return meetingannexsList;
    }

    public void setMeetingannexsList(List<MeetingAnnexs> meetingannexsList) {
        // Stores the caller's list, not a copy, so later changes to that list show up here.
        this.meetingannexsList = meetingannexsList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
    
}
