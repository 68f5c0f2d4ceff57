package com.fendanix.hiibook.interfaces;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;

import java.util.List;

public interface MeetSearchMsgListener {
	/**
	 * 
	 * @param type 1 显示正常的数据  2 搜索数据
	 * @param curUser 当前用户
	 * @param meetLinkLocalList 数据
	 * @param info
	 */
	public void getSearchMeetMsg(int type,UserLocal curUser,List<MeetingLinkLocal> meetLinkLocalList,String info);
}
