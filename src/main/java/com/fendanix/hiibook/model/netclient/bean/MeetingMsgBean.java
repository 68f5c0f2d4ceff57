/*
 * Serializable holder of a meeting id, a list of User objects and a long time value, with getters
 * and setters that pass the references straight through.
 */
package com.fendanix.hiibook.model.netclient.bean;

import com.fendanix.hiibook.model.netclient.bodys.User;

import java.io.Serializable;
import java.util.List;

public class MeetingMsgBean implements Serializable{
 
    private static final long serialVersionUID = 1L;

    /**
     * The list is not initialised, so getUserlist returns null until a list is set.
     */
    private List<User> userlist; 
    
    private Integer meetingId;

    private long time;
    
    public Integer getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(Integer meetingId) {
        this.meetingId = meetingId;
    }
    
    public List<User> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<User> userlist) {
        this.userlist = userlist;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
