/*
 * Hands a list of LocalFolder objects and their account to FolderController.saveFolders. The
 * controller is obtained with the application instance, so building the handler needs no Context.
 */
package com.fendanix.hiibook.tasks;

import com.fsck.k9.mailstore.LocalFolder;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.controller.FolderController;

import java.util.List;

public class MailFolderUpdateHandler implements BaseHandler {

	private List<LocalFolder> folders;
	private String account;

	public MailFolderUpdateHandler(List<LocalFolder> folders, String account) {
		this.folders = folders;
		this.account = account;
	}

	@Override
	public void execute() {
		FolderController.getInstance(MyApplication.getInstance()).saveFolders(
				folders,account);
	}
}
