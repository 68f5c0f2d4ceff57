/*
 * Pairs an Android Message with an int message type; the type starts at 0 until set, and the
 * Message starts null.
 */
package com.fendanix.hiibook.model.netclient.res;

import android.os.Message;

/**
 * 数据库变更
 */
public class DbUpdateObj {
	private int msgType = 0;
	private Message msg;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Message getMsg() {
		return msg;
	}

	public void setMsg(Message msg) {
		this.msg = msg;
	}

}
