/*
 * Attachment record for a meeting and a reply, holding name, path, length text, file type, time
 * and thumbnail, plus a qiniuKey that the xUtils Transient annotation keeps out of the local
 * table. transformPath has an empty body, so unlike the media record the stored path is never
 * renamed. getTargetPathHashCodePath derives a local cache location from annexsId and annexName,
 * one directory per attachment.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.config.Constant;

import java.io.Serializable;

/**
 * 附件 
 * 
 */
public class MeetingAnnexs implements Serializable{
 
    private static final long serialVersionUID = 1L;
 
    private int annexsId;
    private int meetingId;
    private int replyId;
    private String annexName;
    private String annexPath;
    /**
     * Length is kept as text, so any numeric use has to parse it first.
     */
    private String length;
    private int fileType;
    private long time;
    
    /**
     * Starts as an empty string, so getThumbnail returns non-null unless null is set explicitly.
     */
    private String thumbnail = "";

    /**
     * Left out of the local table, so it is null on a row read back from the database.
     */
    @Transient
    private String qiniuKey;
    
    public int getAnnexsId() {
        return annexsId;
    }
    public void setAnnexsId(int annexsId) {
        this.annexsId = annexsId;
    }
    public int getMeetingId() {
        return meetingId;
    }
    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }
    public int getReplyId() {
        return replyId;
    }
    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }
    public String getAnnexName() {
        return annexName;
    }
    public void setAnnexName(String annexName) {
        this.annexName = annexName;
    }
    public String getAnnexPath() {
        return annexPath;
    }
    public void setAnnexPath(String annexPath) {
        this.annexPath = annexPath;
    }
    public String getLength() {
        return length;
    }
    public void setLength(String length) {
        this.length = length;
    }
    public int getFileType() {
        return fileType;
    }
    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    
    /**
     * Does nothing; the note inside says the qiniu path stays as it is, so annexPath is left
     * exactly as received.
     */
    public void transformPath() {
        //qiniu的path保持不变
    }

    /**
     * 获取本地对应的目录
     */
    public String getTargetPathHashCodePath() {
        // The result is cacheDir + "/file_" + annexsId + "_" and, when annexName is set, "/" +
        // annexName; for id 5 and name a.pdf that gives cacheDir/file_5_/a.pdf.
        StringBuffer sb = new StringBuffer();
        sb.append(Constant.cacheDir);
        sb.append("/file_");
        sb.append(annexsId).append("_");
        // Without a name the result is only the directory path, ending in "_".
        if (!TextUtils.isEmpty(annexName)) {
            sb.append("/");
            sb.append(annexName);
        }
        String targetpath = sb.toString();
        sb.setLength(0);
        return targetpath;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public String getQiniuKey() {
        return qiniuKey;
    }
    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }
    
}
