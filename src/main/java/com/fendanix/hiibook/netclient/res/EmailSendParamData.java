/*
 * Gathers what one outgoing mail needs into a single mutable holder. That is the account, the
 * sending user, the attachments, subject, body and recipient, the previous mail's content, a
 * listener and an untyped extra object. No field has a default, so any field never set stays null.
 */
package com.fendanix.hiibook.netclient.res;

import com.fendanix.hiibook.email.listener.EmailSendListener;
import com.fendanix.hiibook.email.EmailAccount;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

public class EmailSendParamData {
	private EmailAccount account;
	private UserLocal currentUser;
	/**
	 * The list reference is stored as given, so later changes the caller makes to it show through
	 * getAttachs.
	 */
	private List<MailAttachment> attachs;
	private String subject;
	private String content;
	private String to;
	private EmailSendListener listener;
	private String lastEmaliContent;
	/**
	 * Untyped slot; readers must cast it back to whatever type the setter stored.
	 */
	private Object obj;
	
	public EmailAccount getAccount() {
		return account;
	}
	public void setAccount(EmailAccount account) {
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
	public EmailSendListener getListener() {
		return listener;
	}
	public void setListener(EmailSendListener listener) {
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
	
	
	
	
}
