/*
 * Holds public fields for a meeting update; isTemp starts at -1.
 */
package com.fendanix.hiibook.model.viewbean;

/**
 * 会议更新
 */
public class MeetUpdateBean {
	public int meetingId;
	public String theme;
	public String themeImg;
	public int isTemp = -1;
}
