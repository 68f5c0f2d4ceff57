/*
 * Actions on selected mails, carried by MailMsgSelDoneEvent with its selection map.
 */
package com.fendanix.hiibook.enums;

public enum MailAction {
	setRead, setTop, cancleTop, delete, cancle, setAllRead, selected, def, cancleStar, clear
}
