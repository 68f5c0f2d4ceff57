/*
 * Pairs an Android Message with an integer type code, which defaults to 0, so both travel as one
 * object.
 */
package com.fendanix.hiibook.netclient.res;

import android.os.Message;

public class DbUpdateObj {
	private int msgType=0;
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
