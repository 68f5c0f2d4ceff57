/*
 * Links a theme image string to an int meeting id.
 */
package com.fendanix.hiibook.model;

public class MeetingPicInfo {
    public String themeImg;
    public int meetingId;
}
