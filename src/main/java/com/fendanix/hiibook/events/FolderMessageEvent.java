/*
 * Carries a chosen folder's id and name, plus an optional action string.
 */
package com.fendanix.hiibook.events;

/**
 * 文件夹选择事件
 */
public class FolderMessageEvent {

	public long folderId;

	public String folderName;

	/**
	 * Null unless setAction is called.
	 */
	public String action;

	public FolderMessageEvent(long folderId, String folderName) {
		this.folderId = folderId;
		this.folderName = folderName;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
