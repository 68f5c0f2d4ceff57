package com.fendanix.hiibook.controller.listener;

import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;

import java.util.List;

/**
 * Receives the replies of a meeting read from the local store (MeetLocalController).
 */
public interface MeetReplyMsg {

	/**
	 * @param curUser  当前用户
	 * @param meetList 会议消息列表, null when nothing was read
	 * @param info     error text, empty on success
	 * @param ob       the meeting the replies belong to
	 */
	void onResult(UserLocal curUser, List<MeetingReplyLinkLocal> meetList, String info, Object ob);
}
