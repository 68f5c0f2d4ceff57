/*
 * Serializable holder of a meeting id, a list of user strings and a long time value; its getters
 * and setters only store and return these values.
 */
package com.fendanix.hiibook.model.netclient.bean;

import java.io.Serializable;
import java.util.List;

public class MeetingDelPersonBean implements Serializable{
 
    private static final long serialVersionUID = 1L;
 
    /**
     * Boxed Integer, so it stays null when unset, while time defaults to 0.
     */
    private Integer meetingId;
    
    private List<String> userlist;

    private long time;
 
    public Integer getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(Integer meetingId) {
        this.meetingId = meetingId;
    }

    public List<String> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<String> userlist) {
        this.userlist = userlist;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
