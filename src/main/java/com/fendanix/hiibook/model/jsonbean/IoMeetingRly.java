/*
 * Holds a meeting reply, its sender, one attachment and one media record as decoded from a message
 * body, and merges them into the reply entity. transform changes and returns the same meetingReply
 * instance rather than building a new one, so user, meetingannexs and mediaemail should be set
 * before it is called. The meeting field is carried alongside but transform never reads it.
 * Calling transform again re-applies the same values and, for type 2, replaces the attachment list
 * with another one-element list.
 */
package com.fendanix.hiibook.model.jsonbean;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 异常回复访问消息jsonbean
 *
 */
public class IoMeetingRly implements Serializable {
    private LinkUser user;
    private MeetingLinkLocal meeting;
    private MeetingReplyLinkLocal meetingReply;
    
    private MediaEmailLocal mediaemail;
    
    private MeetingAnnexsLocal meetingannexs;
    
    public MeetingReplyLinkLocal getMeetingReply() {
        return meetingReply;
    }

    public void setMeetingReply(MeetingReplyLinkLocal meetingReply) {
        this.meetingReply = meetingReply;
    }

    
    public LinkUser getUser() {
        return user;
    }

    public void setUser(LinkUser user) {
        this.user = user;
    }

    public MeetingAnnexsLocal getMeetingannexs() {
        return meetingannexs;
    }

    public void setMeetingannexs(MeetingAnnexsLocal meetingannexs) {
        this.meetingannexs = meetingannexs;
    }

    public MediaEmailLocal getMediaemail() {
        return mediaemail;
    }

    public void setMediaemail(MediaEmailLocal mediaemail) {
        this.mediaemail = mediaemail;
    }
    
    /**
     * mediaemail转换
     */
    public MeetingReplyLinkLocal transform() {
        // A null reply is returned as is, so the caller gets null back and no other field is
        // touched.
        if(meetingReply == null) {
            return meetingReply;
        }
        
        // Status is forced to 2 on every non-null reply, overwriting whatever value the decoded
        // body carried.
        meetingReply.setStatus(2);
        // Copies replyTime into longtime so both fields hold the same timestamp.
        meetingReply.setLongtime(meetingReply.getReplyTime());
        // Links the sender; if setUser was never called this stores null.
        meetingReply.setLinkUser(getUser());
        // 处理特殊字段
        switch (meetingReply.getType()) {
            // Type 2 wraps the single attachment into a new list, replacing any list the reply
            // already had; without an attachment the existing list is left alone.
            case 2:
                if(meetingannexs != null) {
                    List<MeetingAnnexsLocal> filelists = new ArrayList<MeetingAnnexsLocal>();
                    filelists.add(meetingannexs);
                    meetingReply.setMeetingAnnexs(filelists);
                }
                break;
            case 3:
                if(mediaemail != null) {
                    // playTime is taken from recordTimes before the media record is linked, so the
                    // linked record shows the recorded length.
                    mediaemail.setPlayTime(mediaemail.getRecordTimes());
                    meetingReply.setMediaEmail(mediaemail);
                }
                break;
            // Other type values keep only the common fields set above.
            default:
                break;
        }
        return meetingReply;
    }

    
    public MeetingLinkLocal getMeeting() {
        return meeting;
    }
    public void setMeeting(MeetingLinkLocal meeting) {
        this.meeting = meeting;
    }
}
