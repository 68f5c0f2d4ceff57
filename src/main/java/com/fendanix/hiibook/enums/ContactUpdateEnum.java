/*
 * Kinds of contact-entry and contact-group change that ContactsEvent carries, plus def.
 */
package com.fendanix.hiibook.enums;

public enum ContactUpdateEnum {
	contactInfo_add, contactInfo_yichu,contactInfo_delete,contactInfo_modify,contactGroup_add,contactGroup_delete,def
}
