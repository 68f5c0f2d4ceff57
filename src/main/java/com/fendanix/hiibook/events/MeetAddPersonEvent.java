/*
 * Event sent after meeting members are added. The list constructor keeps the action at
 * action_invite_persons (0) through the field default. The no-argument constructor leaves the
 * member list null.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.MeetingUserLocal;

import java.util.List;

/**
 * meeting添加用户完成之后
 * 
 *
 */
public class MeetAddPersonEvent {
	public static final int action_invite_persons = 0;

	public int action = action_invite_persons;

	public MeetAddPersonEvent() {
		this.action = action_invite_persons;
	}

	private List<MeetingUserLocal> meetingUserLocals;

	public MeetAddPersonEvent(List<MeetingUserLocal> localhtInfos) {
		meetingUserLocals = localhtInfos;
	}

}
