/*
 * Holds one mail or conversation message as a table row. Addressing is kept as several strings:
 * all receivers, the actual recipient, and the original To, CC and BC lists. Integer codes track
 * sending, reading and downloading. Fields marked @Transient are list-display data that is not
 * written to the table.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 邮件，本地保存在 com_fendanix_hiibook_entitys_MailMessage 表
 */
public class MailMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id = 0L; // 0 until saved (the callers test getId() != 0)
    private String uuid; // 邮件在服务器上的 uid
    private String email; // 所属邮箱
    /**
     * Only a setter exists for this field, so this class never reads Email_id back.
     */
    private long Email_id;
    private String folder; // 文件夹名，如 OUTBOX
    /**
     * Starts at -1 and keeps that value until setFolderId is called.
     */
    private int folderId = -1;
    private String title;
    private String sender;
    private String receiver; // 全部收件人，逗号分隔
    private String receiverb;
    private String toPerson; // 实际收件人
    private String sourceEmailReceiver; // 原始收件人
    private String sourceEmailReceiverCC; // 抄送
    private String sourceEmailReceiverBC; // 密送
    private String content;
    private String previewContent;
    /**
     * A boxed Long, so getTime returns null until it is set, and unboxing that null into a long
     * throws NullPointerException.
     */
    private Long time;
    private int status; // 0 正常 1 发送中 3 发送失败
    private int readState; // 1 已读
    private int downloadState; // 1 下载中 2 完成 3 失败
    private boolean isFullDownload;
    /**
     * Defaults to true, so a new instance counts as a mail until setMail(false) is called.
     */
    private boolean isMail = true; // false 表示会话消息
    private boolean isDelete = false;
    private boolean hasAttach = false;
    private int attachType;
    private int flagStar; // 1 批注标记
    /**
     * Both start as empty strings, so their getters return "" rather than null on a fresh
     * instance; the setters still accept null.
     */
    private String themeUUid = ""; // 主题房间号
    private String uniqueTheme = ""; // 去掉回复转发前缀的主题
    private int rly_msgId;
    private String msgReserve; // 草稿保留数据（json）

    @Transient
    public String sectionType; // 列表分组
    @Transient
    public String sectionTypeName;

    /**
     * Leaves every field at its initial value: id 0, folderId -1, isMail true, the two theme
     * strings empty, and the rest null, zero or false.
     */
    public MailMessage() {
    }

    public Long getId() {
        return id;
    }

    /**
     * Accepts null, which replaces the 0L default; a caller that then tests getId() != 0 unboxes
     * null and throws.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_id(long Email_id) {
        this.Email_id = Email_id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    /**
     * Stores the comma-separated list as one string; splitting it is left to the caller.
     */
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverb() {
        return receiverb;
    }

    public void setReceiverb(String receiverb) {
        this.receiverb = receiverb;
    }

    public String getToPerson() {
        return toPerson;
    }

    public void setToPerson(String toPerson) {
        this.toPerson = toPerson;
    }

    public String getSourceEmailReceiver() {
        return sourceEmailReceiver;
    }

    public void setSourceEmailReceiver(String sourceEmailReceiver) {
        this.sourceEmailReceiver = sourceEmailReceiver;
    }

    public String getSourceEmailReceiverCC() {
        return sourceEmailReceiverCC;
    }

    public void setSourceEmailReceiverCC(String sourceEmailReceiverCC) {
        this.sourceEmailReceiverCC = sourceEmailReceiverCC;
    }

    public String getSourceEmailReceiverBC() {
        return sourceEmailReceiverBC;
    }

    public void setSourceEmailReceiverBC(String sourceEmailReceiverBC) {
        this.sourceEmailReceiverBC = sourceEmailReceiverBC;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(String previewContent) {
        this.previewContent = previewContent;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    /**
     * Write-only in this class: there is no getter for downloadState or for isFullDownload.
     */
    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setFullDownload(boolean isFullDownload) {
        this.isFullDownload = isFullDownload;
    }

    public boolean isMail() {
        return isMail;
    }

    public void setMail(boolean isMail) {
        this.isMail = isMail;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isHasAttach() {
        return hasAttach;
    }

    public void setHasAttach(boolean hasAttach) {
        this.hasAttach = hasAttach;
    }

    public int getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public int getFlagStar() {
        return flagStar;
    }

    public void setFlagStar(int flagStar) {
        this.flagStar = flagStar;
    }

    public String getThemeUUid() {
        return themeUUid;
    }

    public void setThemeUUid(String themeUUid) {
        this.themeUUid = themeUUid;
    }

    public String getUniqueTheme() {
        return uniqueTheme;
    }

    /**
     * Stored exactly as given; this class does not strip reply or forward prefixes itself.
     */
    public void setUniqueTheme(String uniqueTheme) {
        this.uniqueTheme = uniqueTheme;
    }

    public int getRly_msgId() {
        return rly_msgId;
    }

    public void setRly_msgId(int rly_msgId) {
        this.rly_msgId = rly_msgId;
    }

    public String getMsgReserve() {
        return msgReserve;
    }

    public void setMsgReserve(String msgReserve) {
        this.msgReserve = msgReserve;
    }
}
