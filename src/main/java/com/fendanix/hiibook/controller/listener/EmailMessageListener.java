package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.List;

/**
 * Receives the mails a local load found (MessageLocalController). The screens name this one
 * callback differently: most override onMessagesLoaded, MailChattingThemeActivity overrides
 * onMessagesReceived and AllPicCheckActivity.ChildEmailMessageListener onNewerMessages. The
 * controller calls onMessagesLoaded, which hands on to the next name, so whichever one a
 * listener overrides gets the mails.
 */
public interface EmailMessageListener {

	/**
	 * @param curUser  当前用户
	 * @param messages 获取到的邮件
	 */
	default void onMessagesLoaded(UserLocal curUser, List<MailUserMessage> messages) {
		onMessagesReceived(curUser, messages);
	}

	default void onMessagesReceived(UserLocal curUser, List<MailUserMessage> messages) {
		onNewerMessages(curUser, messages);
	}

	default void onNewerMessages(UserLocal curUser, List<MailUserMessage> messages) {
	}
}
