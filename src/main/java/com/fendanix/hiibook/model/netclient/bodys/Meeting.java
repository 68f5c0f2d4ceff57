/*
 * A read-only meeting record with getters only. sendTime is a boxed Long, so it stays null unless
 * it is populated, and unboxing that null into a long throws NullPointerException. The int fields
 * read 0 instead.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import java.io.Serializable;

/**
 * 会议（服务器返回）
 */
public class Meeting implements Serializable {

    private static final long serialVersionUID = 1L;

    private int meetingId;
    private String email; // 创建人
    private String theme;
    private String themeImg; // 封面图
    private String color;
    private String phoneType;
    private Long sendTime;
    private int isTemp;

    public int getMeetingId() {
        return meetingId;
    }

    public String getEmail() {
        return email;
    }

    public String getTheme() {
        return theme;
    }

    public String getThemeImg() {
        return themeImg;
    }

    public String getColor() {
        return color;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public int getIsTemp() {
        return isTemp;
    }
}
