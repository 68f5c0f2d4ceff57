/*
 * Collects the inputs for sending one email in a mutable holder: the mail Account, the local user,
 * subject, body, recipient string, attachment list, a MessagingListener for results, a second body
 * string and an untyped extra object. Setters only assign and getters return the same references,
 * so nothing is checked or copied. Every field starts null until set.
 */
package com.fendanix.hiibook.model.netclient.res;

import com.fsck.k9.Account;
import com.fsck.k9.controller.MessagingListener;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MailUserMessage;

import java.util.List;

/**
 * emial发送
 */
public class EmailSendParamData {

	private Account account;
	private UserLocal currentUser;
	/**
	 * The caller's list itself is kept, so later changes to that list show through getAttachs.
	 */
	private List<MailAttachment> attachs;
	private String subject;
	private String content;
	private String to;
	private MessagingListener listener;
	/**
	 * A second body string, set separately from content and never merged with it here.
	 */
	private String lastEmaliContent;
	/**
	 * Untyped payload; readers must cast it back to whatever type the writer stored.
	 */
	private Object obj;
	private MailUserMessage mailUserMessage;

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public UserLocal getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserLocal currentUser) {
		this.currentUser = currentUser;
	}

	public List<MailAttachment> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<MailAttachment> attachs) {
		this.attachs = attachs;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public MessagingListener getListener() {
		return listener;
	}

	public void setListener(MessagingListener listener) {
		this.listener = listener;
	}

	public String getLastEmaliContent() {
		return lastEmaliContent;
	}

	public void setLastEmaliContent(String lastEmaliContent) {
		this.lastEmaliContent = lastEmaliContent;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public MailUserMessage getMailUserMessage() {
		return mailUserMessage;
	}

	public void setMailUserMessage(MailUserMessage mailUserMessage) {
		this.mailUserMessage = mailUserMessage;
	}

}
