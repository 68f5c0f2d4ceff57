/*
 * Serializable holder that groups, for one mail entry, a linked user, an unread count, direction
 * and display flags, the MailMessage itself, its attachment list and theme data (a top-set entity,
 * a list of theme persons and a theme bean). Every setter stores the given reference as is, and
 * every getter returns it. Lists read through getAttachs or getThemePersons are therefore the same
 * objects this instance holds. WriteEmailSet and MailWriteRLySetting each keep one of these as
 * their draft message.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.entitys.TopSetEntity;

import java.io.Serializable;
import java.util.List;

public class MailUserMessage implements Serializable {
	/**
	 * Java serialization throws NotSerializableException if any non-null field here refers to an
	 * object whose class is not Serializable.
	 */
	private LinkUser user;
	private int unReadMessage = 0;
	/**
	 * Defaults to true, while the other two boolean flags default to false.
	 */
	private boolean to = true;
	private boolean isPointToEmail = false;
	private MailMessage mailMessage;
	private List<MailAttachment> attachs;
	private boolean coverInfo = false;

	private TopSetEntity topSetEntity;
	private List<LinkUser> themePersons;
	private MailThemeBean mailThemeBean;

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

	public TopSetEntity getTopSetEntity() {
		return topSetEntity;
	}

	public void setTopSetEntity(TopSetEntity topSetEntity) {
		this.topSetEntity = topSetEntity;
	}

	public List<LinkUser> getThemePersons() {
		return themePersons;
	}

	public void setThemePersons(List<LinkUser> themePersons) {
		this.themePersons = themePersons;
	}

	public MailThemeBean getMailThemeBean() {
		return mailThemeBean;
	}

	public void setMailThemeBean(MailThemeBean mailThemeBean) {
		this.mailThemeBean = mailThemeBean;
	}

}
