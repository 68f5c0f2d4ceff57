/*
 * Local database row for a meeting reply. It extends the network reply body with a local primary
 * key, a send status, a read state, a sender link, a host email and a local meeting id. Three view
 * flags are marked @Transient so xUtils never stores them. Two converters copy network attachment
 * and media bodies field by field into their local entity types, and each returns null for null
 * input. setHostEmail lower-cases the address, so stored host emails match lower-cased lookups.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.model.netclient.bodys.MediaEmail;
import com.fendanix.hiibook.model.netclient.bodys.MeetingAnnexs;
import com.fendanix.hiibook.model.netclient.bodys.MeetingReplyLink;
import com.fendanix.hiibook.utils.FileTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The xUtils table name is fixed by this string, so changing it makes the class read and write a
 * different table.
 */
@Table(name = "com_fendanix_hiibook_netclient_res_MeetingReplyLinkLocal")
public class MeetingReplyLinkLocal extends MeetingReplyLink {
    private int status;//-1 失败

    /**
     * Primary key of the local table; being a boxed Long, an object not yet read from the table
     * can hold null here.
     */
    @Id
    private Long localId;
    private int readState;
    /**
     * None of the three view flags is stored, so an object loaded from the table gets the field
     * defaults: to is true, the other two are false.
     */
    @Transient
    private boolean to = true;
    @Transient
    private boolean isPointToMsg = false;

    @Transient
    private boolean isShowTime = false;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    /**
     * Builds a new list with one MeetingAnnexsLocal per input element, in input order. Null input
     * returns null and an empty list returns an empty list, so callers must handle both. Each copy
     * also gets a file type derived from its annex name.
     */
    public List<MeetingAnnexsLocal> transformaMeetingAnnexs(List<MeetingAnnexs> meetingAnnexs) {
        List<MeetingAnnexsLocal> annexsLocals = null;
        if (meetingAnnexs != null) {
            annexsLocals = new ArrayList<>();
            for (int i = 0; i < meetingAnnexs.size(); i++) {
                MeetingAnnexsLocal ms = new MeetingAnnexsLocal();
                ms.setAnnexName(meetingAnnexs.get(i).getAnnexName());
                ms.setAnnexPath(meetingAnnexs.get(i).getAnnexPath());
                ms.setThumbnail(meetingAnnexs.get(i).getThumbnail());
                ms.setAnnexsId(meetingAnnexs.get(i).getAnnexsId());
                // If the file-type lookup throws, the stack trace is printed and the copy keeps
                // its default file type, so one bad name does not abort the whole list.
                try {
                    ms.setFileType(FileTypeUtil.getFileType(ms.getAnnexName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ms.setTime(meetingAnnexs.get(i).getTime());
                ms.setReplyId(meetingAnnexs.get(i).getReplyId());
                ms.setMeetingId(meetingAnnexs.get(i).getMeetingId());
                ms.setLength(meetingAnnexs.get(i).getLength());
                // The same time value fills both time and longtime, so the two start equal on each
                // copy.
                ms.setLongtime(meetingAnnexs.get(i).getTime());
                annexsLocals.add(ms);
            }
        }


        return annexsLocals;
    }

    /**
     * Copies one network media body into a new MediaEmailLocal, or returns null when media is
     * null. recordTimes becomes playTime, and sendTime fills both sendTime and longtime.
     */
    public MediaEmailLocal transformaMedia(MediaEmail media) {
        MediaEmailLocal mediaLocal = null;
        if (media != null) {
            mediaLocal = new MediaEmailLocal();

            mediaLocal.setEmail(media.getEmail());
            mediaLocal.setFilePath(media.getFilePath());
            mediaLocal.setMediaEmailId(media.getMediaEmailId());
            mediaLocal.setMediaType(media.getMediaType());
            mediaLocal.setReplyId(media.getReplyId());
            mediaLocal.setSendTime(media.getSendTime());
            mediaLocal.setStatus(media.getStatus());
            mediaLocal.setToEmail(media.getToEmail());
            mediaLocal.setMeetingId(media.getMeetingId());
            mediaLocal.setPlayTime(media.getRecordTimes());
            mediaLocal.setLongtime(media.getSendTime());
        }
        return mediaLocal;
    }

    private Long longtime;


    public Long getLongtime() {
        return longtime;
    }

    public void setLongtime(Long longtime) {
        this.longtime = longtime;
    }


    private LinkUser linkUser;

    public LinkUser getLinkUser() {
        return linkUser;
    }

    public void setLinkUser(LinkUser linkUser) {
        this.linkUser = linkUser;
    }

    private String hostEmail;

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        if (hostEmail != null) {
            this.hostEmail = hostEmail.toLowerCase();
        } else {
            this.hostEmail = hostEmail;
        }
    }

    public boolean isTo() {
        return to;
    }

    public void setTo(boolean to) {
        this.to = to;
    }

    public boolean isPointToMsg() {
        return isPointToMsg;
    }

    public void setPointToMsg(boolean isPointToMsg) {
        this.isPointToMsg = isPointToMsg;
    }

    private Long localMeetId;

    public Long getLocalMeetId() {
        return localMeetId;
    }

    public void setLocalMeetId(Long localMeetId) {
        this.localMeetId = localMeetId;
    }
}
