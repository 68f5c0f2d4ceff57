/*
 * Callback that receives a user together with the list of mail messages fetched for that user.
 */
package com.fendanix.hiibook.interfaces;

import com.fendanix.hiibook.entitys.MailUserMessage;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

public interface EmailMessageListener {
	/**
	 * 
	 * @param curUser  当前用户
	 * @param emailList 获取到的邮件
	 */
	public void getMessage(UserLocal curUser,List<MailUserMessage> emailList);
}
