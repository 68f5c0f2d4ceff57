package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.UserLocal;

/**
 * 获取当前用户存储在本地的邮件附件信息 (AttachController).
 */
public interface AttachLocalgetListener {

	/**
	 * @param curUser           当前用户
	 * @param page              加载的页码
	 * @param total             总大小
	 * @param type              attachment type asked for
	 * @param folderId          folder asked for
	 * @param attachListData    附件对象 (List of MailAttachment), null when nothing was read
	 */
	void onAttachmentsLoaded(UserLocal curUser, int page, int total, int type, int folderId, Object attachListData);
}
