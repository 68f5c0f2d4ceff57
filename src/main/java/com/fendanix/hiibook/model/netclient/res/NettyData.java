package com.fendanix.hiibook.model.netclient.res;

import android.os.Message;

import java.io.Serializable;

/**
 * One pushed or locally produced event handed to ServerDataHandler: its type code (msgTyep, the
 * push codes 1, 3, 4, 102 …, 201 for a new mail) and its payload. For a new mail, msg carries the
 * account in its obj.
 */
public class NettyData implements Serializable {

    private int msgTyep;
    private Object obj;
    private Message msg;

    public NettyData() {
    }

    public int getMsgTyep() {
        return msgTyep;
    }

    public void setMsgTyep(int msgTyep) {
        this.msgTyep = msgTyep;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }
}
