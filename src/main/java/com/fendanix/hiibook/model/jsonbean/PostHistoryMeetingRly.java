/*
 * Merges a reply record fetched from the server with its sender, one attachment and one media
 * record. transform stamps longtime from replyTime, links the sender and, depending on type, one
 * attachment or one media record, then returns the same reply object. Unlike the jsonbean reply in
 * IoMeetingRly it leaves status unchanged.
 */
package com.fendanix.hiibook.model.jsonbean;

import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MediaEmailLocal;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.model.netclient.res.MeetingReplyLinkSever;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostHistoryMeetingRly implements Serializable{
    
    /**
     * 回复详情
     */
    private MeetingReplyLinkSever reply;
    
    private LinkUser users;
    
    private MeetingAnnexsLocal files;
    
    private MediaEmailLocal medias;

    public MeetingReplyLinkSever getReply() {
        return reply;
    }

    public void setReply(MeetingReplyLinkSever reply) {
        this.reply = reply;
    }
    
    public LinkUser getUsers() {
        return users;
    }

    public void setUsers(LinkUser users) {
        this.users = users;
    }

    public MeetingAnnexsLocal getFiles() {
        return files;
    }

    public void setFiles(MeetingAnnexsLocal files) {
        this.files = files;
    }

    public MediaEmailLocal getMedias() {
        return medias;
    }

    public void setMedias(MediaEmailLocal medias) {
        this.medias = medias;
    }
    
    /**
     * 服务器取出的会议回复转换成实体
     */
    public MeetingReplyLinkSever transform() {
        // Returns null without touching anything when no reply was decoded.
        if(reply == null) {
            return reply;
        }
        // 处理特殊字段
        reply.setLongtime(reply.getReplyTime());
        // Stores users as the sender, which is null if setUsers was never called.
        reply.setLinkUser(getUsers());
        switch (reply.getType()) {
            // Type 2 replaces the reply's annex list with a new one-element list, but only when
            // files is present.
            case 2:
                if(files != null) {
                    List<MeetingAnnexsLocal> filelists = new ArrayList<MeetingAnnexsLocal>();
                    filelists.add(files);
                    reply.setMeetingAnnexs(filelists);
                }
                break;
            case 3:
                if(medias != null) {
                    // Copies recordTimes into playTime before the media record is linked to the
                    // reply.
                    medias.setPlayTime(medias.getRecordTimes());
                    reply.setMediaEmail(medias);
                }
                break;
            default:
                break;
        }
        return reply;
    }
}
