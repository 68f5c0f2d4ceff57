/*
 * A meeting's link data with a getter and setter for every field. The participants are held twice:
 * allUsers as a JSON string and userList as LinkUser objects. Setting one does not change the
 * other, so the two can drift apart. userList and meetingAnnexs carry xUtils @Transient, so its
 * database mapping skips them and they exist only in memory.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import java.io.Serializable;
import java.util.List;

/**
 * 会议关联，本地的 MeetingLinkLocal 由它派生
 */
public class MeetingLink implements Serializable {

    private static final long serialVersionUID = 1L;

    private int meetingId;
    private String email; // 创建人
    private String theme;
    private String color;
    private String phoneType;
    /**
     * Boxed, so it may be null, and unboxing a null into a long throws NullPointerException.
     */
    private Long sendTime;
    private int status;
    private String allUsers; // 参会人员 json

    /**
     * The list setters store the caller's list reference, not a copy, so later changes made
     * through that reference show here too.
     */
    @Transient
    private List<LinkUser> userList; // 参会人员
    @Transient
    private List<MeetingAnnexsLocal> meetingAnnexs; // 会议附件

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
        this.email = email;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(String allUsers) {
        this.allUsers = allUsers;
    }

    public List<LinkUser> getUserList() {
        return userList;
    }

    public void setUserList(List<LinkUser> userList) {
        this.userList = userList;
    }

    public List<MeetingAnnexsLocal> getMeetingAnnexs() {
        return meetingAnnexs;
    }

    public void setMeetingAnnexs(List<MeetingAnnexsLocal> meetingAnnexs) {
        this.meetingAnnexs = meetingAnnexs;
    }
}
