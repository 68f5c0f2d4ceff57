/*
 * Pairs a contact with a mail message and its attachment list, plus an unread count and three
 * flags. Because no serialVersionUID is declared, the JVM derives one from the class shape, so
 * changing the fields breaks reading of previously serialized instances.
 */
package com.fendanix.hiibook.entitys;

import java.io.Serializable;
import java.util.List;

public class MailUserMessage implements Serializable{
	private LinkUser user;
	private MailMessage mailMessage;
	/**
	 * attachs stays null until setAttachs is called, so callers must check for null before
	 * iterating over it.
	 */
	private List<MailAttachment> attachs;
	private int unReadMessage = 0;
	private boolean to = true;
	/**
	 * The boolean field is named isPointToEmail, but its setter is setPointToEmail, and its getter
	 * is isPointToEmail.
	 */
	private boolean isPointToEmail = false;
	private boolean coverInfo = false;

	public LinkUser getUser() {
		return user;
	}

	public void setUser(LinkUser user) {
		this.user = user;
	}

	public int getUnReadMessage() {
		return unReadMessage;
	}

	public void setUnReadMessage(int unReadMessage) {
		this.unReadMessage = unReadMessage;
	}

	public boolean isTo() {
		return to;
	}

	public void setTo(boolean to) {
		this.to = to;
	}

	public MailMessage getMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(MailMessage mailMessage) {
		this.mailMessage = mailMessage;
	}

	public List<MailAttachment> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<MailAttachment> attachs) {
		this.attachs = attachs;
	}

	public boolean isCoverInfo() {
		return coverInfo;
	}

	public void setCoverInfo(boolean coverInfo) {
		this.coverInfo = coverInfo;
	}

	public boolean isPointToEmail() {
		return isPointToEmail;
	}

	public void setPointToEmail(boolean isPointToEmail) {
		this.isPointToEmail = isPointToEmail;
	}
	
}
