/*
 * Serializable description of how a compose-mail screen is prefilled. It holds the payload type,
 * whether the source mail and its attachments come along, an int theme mode, an int receiver mode,
 * one Serializable payload, a flag, a page title, a reply kind and an optional draft. Static
 * factories build one instance per case and change only what that case needs, so every other field
 * keeps its initializer value. Those initializers run on each construction. Java deserialization
 * skips them for this class, so a deserialized instance keeps the stored title instead of
 * reloading it.
 */
package com.fendanix.hiibook.model;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.enums.MailRLyEnum;

import java.io.Serializable;

public class WriteEmailSet implements Serializable {
    /**
     * 邮件序列化数据类型
     */
    public static final int serialble_type_email = 0;
    /**
     * Values for seriableDataType. Within this class only generateFwdMeetData sets 1, paired with
     * a MeetingReplyLinkLocal payload; 0 goes with a MailMessage.
     */
    public static final int serialble_type_meet = 1;
    /**
     * 带主题的写信条件
     */
    public static final int thme_type_no = 0;
    /**
     * Values for withThemState; each factory that sets one picks 1 for forwarding or 2 for
     * replying.
     */
    public static final int thme_type_with_fwd = 1;
    public static final int thme_type_with_rly = 2;
    public static final int thme_type_with_rlyAll = 3;
    /**
     * 带收件人的写信条件
     */
    public static final int reciver_type_no = 0;
    /**
     * Values for withReciverSate: forwarding uses 0, single reply uses 1, and reply-all and
     * generateOnlyReciverData use 2.
     */
    public static final int reciver_type_with_sender = 1;
    public static final int reciver_type_with_all = 2;
    private int seriableDataType = 0;
    private boolean withSourceEmail = false;
    private int withThemState = 0;
    private int withReciverSate = 0;
    private boolean withAttachState = false;
    /**
     * Held by reference, so later changes to the passed object show up here. Every factory except
     * generateDraftData sets it.
     */
    private Serializable tempSeriable;
    /**
     * Set to true only by generateRlyData, generateFwdMeetData and generateOnlyReciverData.
     */
    private boolean isTempVitiual = false;
    /**
     * Read through MyApplication.getInstance() on every construction, so that instance must exist
     * before any WriteEmailSet is created.
     */
    private String pageTitle = MyApplication.getInstance().getString(R.string.write_email_title_text);
    /**
     * Null unless a factory sets it; generateDraftData leaves it null.
     */
    private MailRLyEnum mailRLyEnum;
    private MailUserMessage draftMailMsg;

    public MailUserMessage getDraftMailMsg() {
        return draftMailMsg;
    }

    public void setDraftMailMsg(MailUserMessage draftMailMsg) {
        this.draftMailMsg = draftMailMsg;
    }

    public boolean isTempVitiual() {
        return isTempVitiual;
    }

    public void setTempVitiual(boolean tempVitiual) {
        isTempVitiual = tempVitiual;
    }

    public MailRLyEnum getMailRLyEnum() {
        return mailRLyEnum;
    }

    public void setMailRLyEnum(MailRLyEnum mailRLyEnum) {
        this.mailRLyEnum = mailRLyEnum;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public Serializable getTempSeriable() {
        return tempSeriable;
    }

    public void setTempSeriable(Serializable tempSeriable) {
        this.tempSeriable = tempSeriable;
    }

    public boolean isWithAttachState() {
        return withAttachState;
    }

    public void setWithAttachState(boolean withAttachState) {
        this.withAttachState = withAttachState;
    }

    public boolean isWithSourceEmail() {
        return withSourceEmail;
    }

    public void setWithSourceEmail(boolean withSourceEmail) {
        this.withSourceEmail = withSourceEmail;
    }

    public int getWithReciverSate() {
        return withReciverSate;
    }

    public void setWithReciverSate(int withReciverSate) {
        this.withReciverSate = withReciverSate;
    }

    public int getWithThemState() {
        return withThemState;
    }

    public void setWithThemState(int withThemState) {
        this.withThemState = withThemState;
    }

    public int getSeriableDataType() {
        return seriableDataType;
    }

    public void setSeriableDataType(int seriableDataType) {
        this.seriableDataType = seriableDataType;
    }

    /*************************************************
     * 邮件回复是附带发件人的邮箱
     *************************************************/
    public static WriteEmailSet generateRlyWithSourceData(MailMessage mailMessage) {
        // Reply to the sender with the source mail bound: receiver mode 1, theme mode 2 and a
        // title from a string resource. The attachment flag stays off.
        WriteEmailSet writeEmailSet = new WriteEmailSet();
        writeEmailSet.setMailRLyEnum(MailRLyEnum.rly);
        writeEmailSet.setWithReciverSate(reciver_type_with_sender);
        writeEmailSet.setWithThemState(thme_type_with_rly);
        writeEmailSet.setWithSourceEmail(true);//增加源邮件对象的绑定
        writeEmailSet.setTempSeriable(mailMessage);
        writeEmailSet.setPageTitle(MyApplication.getInstance().getString(R.string.title_reply_email));
        return writeEmailSet;
    }

    /*************************************************
     * 对邮件的回复，塞入发件人以及主题信息
     *************************************************/
    public static WriteEmailSet generateRlyData(MailMessage mailMessage, MailUserMessage mailUserMessage) {
        // Uses the same modes as generateRlyWithSourceData, but withSourceEmail stays false.
        // isTempVitiual is set, the draft is kept and the title is a fixed literal.
        WriteEmailSet writeEmailSet = new WriteEmailSet();
        writeEmailSet.setMailRLyEnum(MailRLyEnum.rly);
        writeEmailSet.setWithReciverSate(WriteEmailSet.reciver_type_with_sender);
        writeEmailSet.setWithThemState(WriteEmailSet.thme_type_with_rly);
        writeEmailSet.setTempSeriable(mailMessage);
        writeEmailSet.setPageTitle("回复邮件");
        writeEmailSet.setTempVitiual(true);
        writeEmailSet.setDraftMailMsg(mailUserMessage);
        return writeEmailSet;
    }

    /*************************************************
     * 回复全部
     *************************************************/
    public static WriteEmailSet generateRlyAllData(MailMessage mailMessage) {
        // Receiver mode 2 takes in all receivers, while the theme mode is the reply value 2;
        // source mail and attachments are both on.
        WriteEmailSet writeEmailSet = new WriteEmailSet();
        writeEmailSet.setMailRLyEnum(MailRLyEnum.rly_all);
        writeEmailSet.setWithReciverSate(WriteEmailSet.reciver_type_with_all);
        writeEmailSet.setWithThemState(WriteEmailSet.thme_type_with_rly);
        writeEmailSet.setWithSourceEmail(true);
        writeEmailSet.setWithAttachState(true);
        writeEmailSet.setTempSeriable(mailMessage);
        writeEmailSet.setPageTitle("回复全部邮件");
        return writeEmailSet;
    }

    /*************************************************
     * 转发邮件，数据可从序列化获取
     *************************************************/
    public static WriteEmailSet generateFwdEmailData(MailMessage mailMessage) {
        // Receiver mode 0 adds no receivers. Theme mode 1 and both the source-mail and attachment
        // flags are set.
        WriteEmailSet writeEmailSet = new WriteEmailSet();
        writeEmailSet.setMailRLyEnum(MailRLyEnum.fwd);
        writeEmailSet.setWithReciverSate(WriteEmailSet.reciver_type_no);
        writeEmailSet.setWithThemState(WriteEmailSet.thme_type_with_fwd);
        writeEmailSet.setWithSourceEmail(true);
        writeEmailSet.setWithAttachState(true);
        writeEmailSet.setTempSeriable(mailMessage);
        writeEmailSet.setPageTitle("转发邮件");
        return writeEmailSet;
    }

    /*************************************************
     * 转发邮件，数据可从序列化获取
     *************************************************/
    public static WriteEmailSet generateFwdMeetData(MeetingReplyLinkLocal sourceMeet) {
        // Only the reply kind, payload type, payload, isTempVitiual and title change. Theme and
        // receiver modes stay 0, and withSourceEmail stays false.
        WriteEmailSet writeEmailSet = new WriteEmailSet();
        writeEmailSet.setMailRLyEnum(MailRLyEnum.fwd);
        writeEmailSet.setSeriableDataType(serialble_type_meet);
        writeEmailSet.setTempSeriable(sourceMeet);
        writeEmailSet.setTempVitiual(true);
        writeEmailSet.setPageTitle("转发邮件");
        return writeEmailSet;
    }

    /*************************************************
     * 当知道接收人和接收规则
     *************************************************/
    public static WriteEmailSet generateOnlyReciverData(String email) {
        WriteEmailSet writeEmailSet = new WriteEmailSet();
        writeEmailSet.setMailRLyEnum(MailRLyEnum.only_set_reciver);
        writeEmailSet.setWithReciverSate(WriteEmailSet.reciver_type_with_all);
        // A fresh MailMessage carries the given string as both receiver and source receiver; the
        // title keeps its resource default.
        MailMessage mailMessage = new MailMessage();
        mailMessage.setReceiver(email);
        mailMessage.setSourceEmailReceiver(email);
        writeEmailSet.setTempSeriable(mailMessage);
        writeEmailSet.setTempVitiual(true);
        return writeEmailSet;
    }

    public static WriteEmailSet generateDraftData(MailUserMessage draftMail) {
        // Only the draft is set; the reply kind and payload stay null, and all modes keep their
        // defaults.
        WriteEmailSet writeEmailSet = new WriteEmailSet();
        writeEmailSet.setDraftMailMsg(draftMail);
        return writeEmailSet;
    }

}
