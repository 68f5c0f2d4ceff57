package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

/**
 * Receives the meetings a local search found (MeetLocalController.searchMeetings).
 */
public interface MeetSearchMsgListener {

	/**
	 * @param type              0 found, 1 no user
	 * @param curUser           当前用户
	 * @param meetLinkLocalList 数据
	 * @param info              error text
	 */
	void onSearchResult(int type, UserLocal curUser, List<MeetingLinkLocal> meetLinkLocalList, String info);
}
