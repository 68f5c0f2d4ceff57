/*
 * Stores one pin flag as a table row, identified by the account, theme and list type together.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;

/**
 * 邮件（会话、主题）置顶记录，按 hostEmail + theme + type 区分
 */
public class TopSetEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row key with no accessor in this class.
     */
    @Id
    private int id;
    private String hostEmail; // 当前账号
    private String theme; // 会话对方邮箱或主题房间号
    private int type; // 置顶的列表类型
    /**
     * Defaults to false, so a new entity stays unpinned until setTop(true) is called.
     */
    private boolean top = false;
    /**
     * Starts at 0 on a new entity until setTime is called.
     */
    private long time; // 置顶时间，用于排序

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
