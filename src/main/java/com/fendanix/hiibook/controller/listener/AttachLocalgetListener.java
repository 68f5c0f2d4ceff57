package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.UserLocal;

/**
 * 获取当前用户存储在本地的邮件附件信息 (AttachController).
 */
public interface AttachLocalgetListener {

	/**
	 * @param curUser           当前用户
	 * @param type              控制参数
	 * @param positionIndex     当前位置
	 * @param attachSize        总大小 / attachment type asked for
	 * @param attachUsableValue folder or flag asked for
	 * @param attachListData    附件对象 (List of MailAttachment), null when nothing was read
	 */
	void onAttachmentsLoaded(UserLocal curUser, int type, int positionIndex, int attachSize, int attachUsableValue, Object attachListData);
}
