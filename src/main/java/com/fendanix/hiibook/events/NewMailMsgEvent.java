package com.fendanix.hiibook.events;

/**
 * 新邮件事件：0 本地新增邮件，1 服务器推送的新邮件，2 本地发送的邮件
 */
public class NewMailMsgEvent {

	/**
	 * MailMessage 或 MailUserMessage
	 */
	public Object msg;

	public int msgActionType = 0;

	public NewMailMsgEvent(Object msg, int msgActionType) {
		this.msg = msg;
		this.msgActionType = msgActionType;
	}
}
