/*
 * Serializable bean of write-mail options: whether to carry the source mail and attachments, int
 * theme and receiver states, a flag, a page title and a draft message. Its getters and setters
 * only read and store fields, so the defaults come from the field initializers declared after
 * them.
 */
package com.fendanix.hiibook.model;

import java.io.Serializable;

public class MailWriteRLySetting implements Serializable {

	public boolean isWithSourceEmail() {
		return withSourceEmail;
	}

	public void setWithSourceEmail(boolean withSourceEmail) {
		this.withSourceEmail = withSourceEmail;
	}

	public int getWithThemState() {
		return withThemState;
	}

	public void setWithThemState(int withThemState) {
		this.withThemState = withThemState;
	}

	public int getReceiverState() {
		return receiverState;
	}

	public void setReceiverState(int receiverState) {
		this.receiverState = receiverState;
	}

	public boolean isWithAttach() {
		return withAttach;
	}

	public void setWithAttach(boolean withAttach) {
		this.withAttach = withAttach;
	}

	public boolean isSeriableVirtal() {
		return isSeriableVirtal;
	}

	public void setSeriableVirtal(boolean isSeriableVirtal) {
		this.isSeriableVirtal = isSeriableVirtal;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public MailUserMessage getDraftMailMsg() {
		return draftMailMsg;
	}

	public void setDraftMailMsg(MailUserMessage draftMailMsg) {
		this.draftMailMsg = draftMailMsg;
	}

	private boolean withSourceEmail = false;
	private int withThemState = 0;
	private int receiverState = 0;
	private boolean withAttach = false;
	private boolean isSeriableVirtal = false;
	/**
	 * The default title is a fixed literal rather than a string resource, so it is the same under
	 * every locale.
	 */
	private String pageTitle = "写一封邮件";
	private MailUserMessage draftMailMsg;
}
