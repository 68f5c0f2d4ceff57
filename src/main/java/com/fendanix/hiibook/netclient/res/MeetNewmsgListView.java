/*
 * Row model for a meeting list that shows new-message counts. It adds a linked user and a wrapped
 * MeetingLinkLocal to the inherited meeting fields.
 */
package com.fendanix.hiibook.netclient.res;

import com.fendanix.hiibook.entitys.LinkUser;

public class MeetNewmsgListView extends MeetingLinkLocal{
	 private String userName;
	 private String portraitPath;
	 private LinkUser linkUser;
	 private int msgNum; 
	
	 private MeetingLinkLocal meetLinkLocal;

	 	/**
	 	 * Reads and writes this class's own msgNum, so for instances of this class the count in
	 	 * the parent's field is not used.
	 	 */
	 	@Override
		public int getMsgNum() {
			return msgNum;
		}

		@Override
		public void setMsgNum(int msgNum) {
			this.msgNum = msgNum;
		}

		public LinkUser getLinkUser() {
			return linkUser;
		}
		
		public void setLinkUser(LinkUser linkUser) {
			this.linkUser = linkUser;
		}
		
	

	public MeetingLinkLocal getMeetLinkLocal() {
			return meetLinkLocal;
		}

		public void setMeetLinkLocal(MeetingLinkLocal meetLinkLocal) {
			this.meetLinkLocal = meetLinkLocal;
		}

	
	/**
	 * Builds a new LinkUser that holds only the inherited email; all other user fields stay at
	 * their defaults.
	 */
	public LinkUser transferUser(){
		LinkUser linkUser = new LinkUser();
		linkUser.setEmail(getEmail());
		return linkUser;
	}
	
	public void transferMeetingLocal(){
		
	}
	 
	

}
