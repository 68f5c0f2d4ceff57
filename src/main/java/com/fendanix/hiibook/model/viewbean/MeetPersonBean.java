/*
 * Pairs a meeting participant's MeetingUserLocal with its LinkUser in public fields.
 */
package com.fendanix.hiibook.model.viewbean;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingUserLocal;

/**
 * 会议参与人员
 */
public class MeetPersonBean {
	public MeetingUserLocal meetingUserLocal;
	public LinkUser linkUser;
}
