package com.fendanix.hiibook.interfaces;

import com.fendanix.hiibook.entitys.UserLocal;

// 获取当前用户存储在本地内存卡上的邮件附件信息
public interface AttachLocalgetListener {
	
	//获取本地附件的回调函数
	/**
	 * 
	 * @param curUser   当前用户
	 * @param type      控制参数
	 * @param postionIndex  当前位置
	 * @param attachSize  总大小
	 * @param attachUsableValue  可用大小
	 * @param attachListData  附件对象
	 */
	public void getLocalAttachListener(UserLocal curUser,int type,int postionIndex,int attachSize,int attachUsableValue,Object attachListData);

}
