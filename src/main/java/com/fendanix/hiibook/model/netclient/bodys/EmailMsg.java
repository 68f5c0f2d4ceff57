/*
 * A read-only mail record. No setter or constructor assigns its fields, so values can only come
 * from field-level population such as deserialization; until then the numbers read 0 and email
 * reads null.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import java.io.Serializable;

/**
 * 邮件（服务器返回的 EmailMsgView 中的邮件）
 */
public class EmailMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private int msgid;
    private String email;
    private long datetime;
    private int type;
    private long recordTimes;

    public int getMsgid() {
        return msgid;
    }

    public String getEmail() {
        return email;
    }

    public long getDatetime() {
        return datetime;
    }

    public int getType() {
        return type;
    }

    public long getRecordTimes() {
        return recordTimes;
    }
}
