/*
 * Meeting reply record holding ids, sender and recipient addresses, content, type, phone type and
 * send timestamp, plus links to local attachment entities and one local media entity. The only
 * setter that alters its input is setEmail, which lower-cases non-null addresses so that matching
 * on the sender address does not depend on case. Every other setter stores its value as given.
 * toEmail is not normalised, so the two address fields can differ in case.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;

import java.io.Serializable;
import java.util.List;

/**
 * 会议回复关联
 * 
 */
public class MeetingReplyLink implements Serializable{
 
    private static final long serialVersionUID = 1L;
 
    private int replyId;
    private int meetingId;
    private String email;
    
    private String toEmail;
    
    /**
     * 回复的内容
     */
    private String replyContent;
    
    /**
     * 回复类型
     */
    private int type;
    
    /**
     * 回复的PhoneType
     */
    private String phoneType;
    
    /**
     * 发送的时间戳
     */
    private long replyTime;
    
    /**
     * 回复文件
     */
    private List<MeetingAnnexsLocal> meetingAnnexs;
    
    /**
     * 媒体
     */
    private MediaEmailLocal mediaEmail;

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // toLowerCase without a locale follows the device's default locale rules; a null address
        // is stored as null.
        this.email = email != null ? email.toLowerCase() : email;
    }


    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
    
    public String getReplyContent() {
        return replyContent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this reply.
     */
    public List<MeetingAnnexsLocal> getMeetingAnnexs() {
        return meetingAnnexs;
    }

    /**
     * Holds local attachment entities, not the network MeetingAnnexs type used elsewhere in this
     * package.
     */
    public void setMeetingAnnexs(List<MeetingAnnexsLocal> meetingAnnexs) {
        this.meetingAnnexs = meetingAnnexs;
    }

    public MediaEmailLocal getMediaEmail() {
        return mediaEmail;
    }

    public void setMediaEmail(MediaEmailLocal mediaEmail) {
        this.mediaEmail = mediaEmail;
    }

    public String getToEmail() {
        return toEmail;
    }
    
    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }

    public long getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(long replyTime) {
        this.replyTime = replyTime;
    }
    
}
