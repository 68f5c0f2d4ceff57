/*
 * A read-only reply record: all seven fields have getters only, and no method changes them.
 * replyTime is a primitive long, unlike Meeting's boxed sendTime, so it reads 0 rather than null
 * when it is unset.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import java.io.Serializable;

/**
 * 会议回复（服务器返回）
 */
public class MeetingReply implements Serializable {

    private static final long serialVersionUID = 1L;

    private int replyId;
    private int meetingId;
    private String email;
    private String replyContent;
    private int type;
    private String phoneType;
    private long replyTime;

    public int getReplyId() {
        return replyId;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public String getEmail() {
        return email;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public int getType() {
        return type;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public long getReplyTime() {
        return replyTime;
    }
}
