/*
 * Event carrying a draft MailMessage and an action code. The one-argument constructor passes
 * action_update (0); action_delete is 1.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.MailMessage;

/**
 * 新建草稿，更改草稿，修改草稿草稿事件，列表刷新
 * 
 *
 */
public class MailDraftEvent {
	public MailMessage draftMsg;

	public final static int action_update = 0; //更新
	public final static int action_delete = 1; //删除
	public int action = action_update;

	public MailDraftEvent(MailMessage msg, int action_type) {
		draftMsg = msg;
		action = action_type;
	}

	public MailDraftEvent(MailMessage msg) {
		this(msg, action_update);
	}
}
