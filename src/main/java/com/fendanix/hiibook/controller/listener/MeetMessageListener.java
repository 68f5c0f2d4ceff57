package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

/**
 * Receives a page of meetings read from the local store (MeetLocalController).
 */
public interface MeetMessageListener {

	/**
	 * @param curUser    当前用户
	 * @param meetList   当前会议列表
	 * @param isLastPage no further page is stored
	 */
	void onMeetsLoaded(UserLocal curUser, List<MeetingLinkLocal> meetList, boolean isLastPage);

	/**
	 * @param curUser  当前用户
	 * @param meetList 返回的错误数据
	 * @param info     当前返回的信息
	 * @param ob       可以为空
	 */
	void onMeetsLoadFailed(UserLocal curUser, List<MeetingLinkLocal> meetList, String info, Object ob);
}
