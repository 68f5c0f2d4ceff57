/*
 * A serializable set of options for composing a mail, with only getters and setters. By default
 * both flags and attachments are off, both int states are 0, and the page title is a fixed Chinese
 * string.
 */
package com.fendanix.hiibook.entitys;

import java.io.Serializable;

public class MailWriteRLySetting implements  Serializable{
	private boolean withSourceEmail=false;
	private int withThemState=0;
	private int receiverState=0;
	private boolean withAttach=false;
	/**
	 * The accessors below drop the field's leading "is", so bean-style tools see the boolean
	 * property as seriableVirtal.
	 */
	private boolean isSeriableVirtal=false; 
	/**
	 * Default title returned by getPageTitle until setPageTitle replaces it.
	 */
	private String pageTitle="写邮件";
	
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
	
}
