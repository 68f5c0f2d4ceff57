/*
 * Media record tied to a meeting and a reply, holding the file path, mail addresses, send time,
 * status, deletion flag and size sent by the server. Fields marked with the xUtils Transient
 * annotation are left out of the local table, so recordTimes and qiniuKey exist only in memory or
 * in the network body. transformPath renames the file part of filePath to the current time plus
 * its extension. getTargetPathHashCodePath builds the local cache path from replyId and the hash
 * of filePath, so that path changes whenever transformPath has run.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.utils.FileUtils;

import java.io.Serializable;

public class MediaEmail implements Serializable{

    private static final long serialVersionUID = 1L;
    private int mediaEmailId;
    private int meetingId;
    private int replyId;
    private String filePath;
    private int mediaType;
    private String email;
    private String toEmail;
    private long sendTime;
    private int status;
    
    /**
     * 标注邮件附件，被删除
     */
    private int isDeleted;
    /**
     * Left out of the local table, so a row read back from the database has 0 here.
     */
    @Transient
    private int recordTimes;
    
    // 大小
    private int size;

    @Transient
    private String qiniuKey;
    
    public int getMediaEmailId() {
        return mediaEmailId;
    }
    public void setMediaEmailId(int mediaEmailId) {
        this.mediaEmailId = mediaEmailId;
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
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public int getMediaType() {
        return mediaType;
    }
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getToEmail() {
        return toEmail;
    }
    public void setToEmail(String toEmail) {
        this.toEmail = toEmail;
    }
    public long getSendTime() {
        return sendTime;
    }
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    @Override
    public String toString() {
        // The text omits meetingId, isDeleted, size, recordTimes and qiniuKey.
        return "MediaEmail [mediaEmailId=" + mediaEmailId + ", replyId=" + replyId + ", filePath=" + filePath
                + ", mediaType=" + mediaType + ", email=" + email + ", toEmail=" + toEmail + ", sendTime=" + sendTime
                + ", status=" + status + "]";
    }
    public int getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
    public int getSize() {
        return size;
    }
    public void setSize(int size) {
        this.size = size;
    }
    
    public int getRecordTimes() {
        return recordTimes;
    }
    public void setRecordTimes(int recordTimes) {
        this.recordTimes = recordTimes;
    }
    
    public void transformPath() {
        // A null or empty path is left untouched and no new name is generated.
        if(!TextUtils.isEmpty(getFilePath())){
            // The new name is the current millisecond time followed by the extension FileUtils
            // returns for the old path; two calls within the same millisecond produce the same
            // name.
            String newName = System.currentTimeMillis() + FileUtils.getFileExtension(getFilePath());
            setFilePath(FileUtils.replaceFileName(getFilePath(), newName));
        }
    }
    
    /**
     * 获取本地对应的目录
     */
    public String getTargetPathHashCodePath() {
        // The result is cacheDir + "/mp3_" + replyId + "_" and, when filePath is set, h + "/" + h
        // + ".mp3", where h is the path's hashCode; for replyId 7 and hash 42 that gives
        // cacheDir/mp3_7_42/42.mp3.
        StringBuffer sb = new StringBuffer();
        sb.append(Constant.cacheDir);
        sb.append("/mp3_");
        sb.append(replyId);
        sb.append("_");
        // With no filePath the result stops at "/mp3_<replyId>_", a prefix rather than a file
        // path.
        if (!TextUtils.isEmpty(filePath)) {
            sb.append(filePath.hashCode());
            sb.append("/");
            // hashCode can be negative, so the directory and file names may begin with a minus
            // sign.
            sb.append(filePath.hashCode()).append(".mp3");
        }

        String targetpath = sb.toString();
        sb.setLength(0);
        return targetpath;
    }
    public String getQiniuKey() {
        return qiniuKey;
    }
    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }
    
}
