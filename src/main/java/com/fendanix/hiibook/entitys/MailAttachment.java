/*
 * Describes one mail attachment stored as a table row and works out where its file lives on disk.
 * generateLocalFilePathByEmail builds the save path for a mail part, and getTargetPathHashCodePath
 * builds the cache path for a server download. checkLocalFileExist tries the stored path first and
 * then that cache path. transferToMeetAttach copies the fields into a MeetingAnnexsLocal so the
 * attachment can be shown with meeting attachments.
 */
package com.fendanix.hiibook.entitys;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.fendanix.hiibook.config.Constant;

import java.io.File;
import java.io.Serializable;

/**
 * 邮件附件，本地保存在 com_fendanix_hiibook_entitys_MailAttachment 表（列见 DataBaseSql）
 */
public class MailAttachment implements Serializable {

    private static final long serialVersionUID = 1L;

    // 列的顺序与 DataBaseSql.CREATE_NEW_MAILATACHMENT 一致
    @Id
    private Long id;
    private long playTime; // 语音时长
    private Long emailId; // 所属邮件 MailMessage.id
    private long time;
    private int size;
    private String email; // 所属邮箱
    private int rly_msgId; // 回复消息 id
    /**
     * Starts at 0, and this class has no accessor for it.
     */
    private int isDelete = 0; // 1 已删除
    private String comeFrom; // 发件人
    private String mark; // 涂鸦图片对应的录音路径
    /**
     * A boxed Long, so it stays null until setEmail_attach_id is called.
     */
    private Long Email_attach_id;
    private int status;
    private String path; // 本地路径
    private String name;
    private int type; // FileTypeUtil.getFileType
    private String serverPaht; // 服务器（七牛）路径

    @Transient
    private long progress; // 下载进度
    /**
     * Has a setter but no getter; only transferToMeetAttach reads it.
     */
    @Transient
    private String qiniuKey;

    public MailAttachment() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getServerPaht() {
        return serverPaht;
    }

    public void setServerPaht(String serverPaht) {
        this.serverPaht = serverPaht;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getEmailId() {
        return emailId;
    }

    public void setEmailId(Long emailId) {
        this.emailId = emailId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public int getRly_msgId() {
        return rly_msgId;
    }

    public void setRly_msgId(int rly_msgId) {
        this.rly_msgId = rly_msgId;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public Long getEmail_attach_id() {
        return Email_attach_id;
    }

    public void setEmail_attach_id(Long Email_attach_id) {
        this.Email_attach_id = Email_attach_id;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    /**
     * 生成邮件附件的本地保存路径：附件目录/邮箱/附件标识/文件名
     */
    public String generateLocalFilePathByEmail(String email, String partId, String fileName) {
        // Appends the parts in order: the directory constant, then email, partId and fileName,
        // each separated by File.separator. No separator is inserted between the constant and
        // email. For email user, partId 2 and fileName x.png, the result is MAIL_ATTACHMENT_DIR
        // followed by user/2/x.png.
        StringBuffer sb = new StringBuffer();
        sb.append(Constant.MAIL_ATTACHMENT_DIR);
        sb.append(email);
        sb.append(File.separator);
        sb.append(partId);
        sb.append(File.separator);
        sb.append(fileName);
        // Creates the parent directories as a side effect so the caller can write to the path at
        // once. The result of mkdirs is not checked, so the path is returned even when creation
        // fails.
        File dir = new File(sb.toString()).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return sb.toString();
    }

    /**
     * 获取服务器附件下载到本地对应的路径：缓存目录/mail_服务器路径hash/文件名
     */
    public String getTargetPathHashCodePath() {
        // Uses serverPaht when it is non-empty, else path, and appends its String.hashCode, which
        // may be negative. For example, a source of abc hashes to 96354, so a name of x.png gives
        // cacheDir/mail_96354/x.png.
        StringBuffer sb = new StringBuffer();
        sb.append(Constant.cacheDir);
        sb.append("/mail_");
        String source = !TextUtils.isEmpty(serverPaht) ? serverPaht : path;
        // With neither path set, the hash is skipped and the result ends in /mail_ plus the
        // optional name. Without a name, the result is the hash directory itself.
        if (!TextUtils.isEmpty(source)) {
            sb.append(source.hashCode());
        }
        if (!TextUtils.isEmpty(name)) {
            sb.append("/");
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * 检查本地文件是否存在：先本地路径，再下载路径；都不存在返回 ""
     */
    public String checkLocalFileExist() {
        // Checks the stored local path before the cache path, and returns an empty string rather
        // than null when neither exists on disk.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        String targetPath = getTargetPathHashCodePath();
        if (new File(targetPath).exists()) {
            return targetPath;
        }
        return "";
    }

    /**
     * 转换为会议附件，用于与会议附件共用的图片浏览
     */
    public MeetingAnnexsLocal transferToMeetAttach() {
        // size becomes a string and time fills both time fields of the annex. Fields such as
        // progress, playTime and mark are not carried over.
        MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
        annex.setAnnexName(name);
        annex.setAnnexPath(serverPaht);
        annex.setLocalPath(path);
        annex.setFileType(type);
        annex.setLength(String.valueOf(size));
        annex.setTime(time);
        annex.setLongtime(time);
        annex.setReplyId(rly_msgId);
        annex.setHostEmail(email);
        annex.setQiniuKey(qiniuKey);
        return annex;
    }
}
