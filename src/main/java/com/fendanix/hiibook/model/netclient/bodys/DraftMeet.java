/*
 * A draft of a meeting's input box, stored as a row of the xUtils table named in @Table, keyed by
 * the @Id field id. Only meetId, content and time can be read back; hostEmail has a setter but no
 * getter.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * 会议输入框的草稿
 */
@Table(name = "com_fendanix_hiibook_netclient_bodys_DraftMeet")
public class DraftMeet implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private int id;
    private int meetId;
    private String hostEmail; // 当前账号
    private String content;
    private long time; // 保存时间，0 表示没有草稿

    public int getMeetId() {
        return meetId;
    }

    public void setMeetId(int meetId) {
        this.meetId = meetId;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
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

    public void setTime(long time) {
        this.time = time;
    }
}
