/*
 * Adapter for meeting-message callbacks. Subclasses must implement getMeetNewMsg to receive new
 * reply lists, while the two MeetMessageListener methods are inherited as empty bodies.
 */
package com.fendanix.hiibook.interfaces;

import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.netclient.res.MeetingLinkLocal;
import com.fendanix.hiibook.netclient.res.MeetingReplyLinkLocal;

import java.util.List;

public abstract class MeetReplyMsg implements MeetMessageListener {
	/**
	 * 获取新的消息列表-不考虑当前页面是否显示
	 * @param curUser 当前用户
	 * @param meetList 会议消息列表
	 */
	public abstract void getMeetNewMsg(UserLocal curUser,List<MeetingReplyLinkLocal> meetList,String info,Object ob);

	/**
	 * Empty, so meeting lists passed to this listener are dropped unless a subclass overrides it.
	 */
	@Override
	public void getMeets(UserLocal curUser , List<MeetingLinkLocal> meetList , boolean isNew) {

	}

	/**
	 * Empty as well, so error callbacks are ignored by default.
	 */
	@Override
	public void getMeetsError(UserLocal curUser , List<MeetingLinkLocal> meetList , String info , Object ob) {

	}
}
