package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.List;

/**
 * Receives the mails a local load found (MessageLocalController).
 */
public interface EmailMessageListener {

	/**
	 * @param curUser  当前用户
	 * @param messages 获取到的邮件
	 */
	void onMessagesLoaded(UserLocal curUser, List<MailUserMessage> messages);
}
