/*
 * Event describing a contact update: the kind of change, an affected group and a list of contact
 * entries. Each of these is public and also reachable through a getter and setter. The no-argument
 * constructor leaves all three null, so receivers must null-check contactUpdateEnum before
 * switching on it. The enum constructor sets only the kind and leaves group and list for the
 * setters.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.ContactsGroup;
import com.fendanix.hiibook.entitys.ContactsInfo;
import com.fendanix.hiibook.enums.ContactUpdateEnum;

import java.util.List;

/**
 * 通讯录的事件推送。
 * 
 *
 */
public class ContactsEvent {

	public ContactsGroup contactsGroup;
	
	
	public ContactsGroup getContactsGroup() {
		return contactsGroup;
	}

	public void setContactsGroup(ContactsGroup contactsGroup) {
		this.contactsGroup = contactsGroup;
	}

	public List<ContactsInfo> contactsInfos;
	
	public List<ContactsInfo> getContactsInfos() {
		return contactsInfos;
	}

	public void setContactsInfos(List<ContactsInfo> contactsInfos) {
		this.contactsInfos = contactsInfos;
	}

	public ContactUpdateEnum contactUpdateEnum;

	public ContactsEvent() {
	}

	public ContactsEvent(ContactUpdateEnum updateEnum) {
		contactUpdateEnum = updateEnum;
	}

	public ContactUpdateEnum getContactUpdateEnum() {
		return contactUpdateEnum;
	}

	public void setContactUpdateEnum(ContactUpdateEnum contactUpdateEnum) {
		this.contactUpdateEnum = contactUpdateEnum;
	}


	
}
