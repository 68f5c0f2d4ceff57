/*
 * A generic envelope pairing an int command code with a body of type T. Serializing it succeeds
 * only if the body object is serializable too.
 */
package com.fendanix.hiibook.netclient.bean;

import java.io.Serializable;

/**
 * 
 * <b>Summary: 与服务器之间传递的消息：cmd 为消息类型（见 ProtocolTable），body 为消息体</b>
 *
 */
public class Message<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int cmd;

	private T body;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public T getBody() {
		return body;
	}

	public void setBody(T body) {
		this.body = body;
	}
}
