/*
 * Stores one meeting notice as a table row tied to a meeting and an account. notifyId and time
 * have only getters here, while readState and email have only setters, so this class alone cannot
 * both write and read those values.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * 会议公告（服务器 /secret/saveNotification 返回），本地按 meetingId + email 保存
 */
public class MeetNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row key with no accessor in this class.
     */
    @Id
    private int id;
    private String notifyId; // 服务器上的公告 id
    private int meetingId;
    private String email; // 当前账号
    private String title;
    private String content;
    private long time;
    /**
     * Uses 1 for read and 2 for unread, so the default 0 is neither.
     */
    private int readState; // 1 已读 2 未读

    public String getNotifyId() {
        return notifyId;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }
}
