/*
 * Carries the contacts picked as meeting members; the list given to the constructor is returned as
 * the same reference, not a copy.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.ContactsInfo;

import java.util.ArrayList;

/**
 * 创建会议时选择成员完成事件
 */
public class MeetCreateEvent {

	private ArrayList<ContactsInfo> contactsList;

	public MeetCreateEvent(ArrayList<ContactsInfo> contactsList) {
		this.contactsList = contactsList;
	}

	public ArrayList<ContactsInfo> getContactsList() {
		return contactsList;
	}
}
