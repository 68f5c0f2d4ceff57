/*
 * Callback pair for an unread-count request, each given address tag, group id and address.
 */
package com.fendanix.hiibook.controller;

public interface EmailMessageNumListener {
	public void getUnreadNumSuccess(String addressTag,int groupId,String address);
	public void getUnreadNumFailed(String addressTag,int groupId,String address);
}
