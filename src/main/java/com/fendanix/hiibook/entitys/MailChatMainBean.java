/*
 * Stores one conversation row that links a mail to a counterpart address. generatePersonKey
 * derives a key that does not depend on direction from sender and reciver, but it does not store
 * that key; callers pass its result to setPersonKey.
 */
package com.fendanix.hiibook.entitys;

import com.lidroid.xutils.db.annotation.Id;
import java.io.Serializable;
import java.util.Locale;

/**
 * 邮件会话记录：每封邮件的发件人与每个收件人各一条，emailKey 为会话对方
 */
public class MailChatMainBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private int id;
    private long mailId; // MailMessage.id
    private String sender;
    private String reciver;
    private String emailKey; // 会话对方的邮箱
    private String personKey; // 双方组成的会话标识
    private Long time;
    private int folderId;

    public void setMailId(long mailId) {
        this.mailId = mailId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReciver() {
        return reciver;
    }

    public void setReciver(String reciver) {
        this.reciver = reciver;
    }

    public String getEmailKey() {
        return emailKey;
    }

    public void setEmailKey(String emailKey) {
        this.emailKey = emailKey;
    }

    public void setPersonKey(String personKey) {
        this.personKey = personKey;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    /**
     * 由发件人和收件人生成会话标识，与方向无关：a 发给 b 与 b 发给 a 得到同一个标识
     */
    public String generatePersonKey() {
        // Trims and lowercases with Locale.US so neither letter case nor the device locale changes
        // the key. A null value becomes an empty string, so a missing sender gives a key that
        // starts with a comma.
        String a = sender == null ? "" : sender.trim().toLowerCase(Locale.US);
        String b = reciver == null ? "" : reciver.trim().toLowerCase(Locale.US);
        // Puts the two values in lexical order, so sender bob and reciver " Alice" give alice,bob,
        // and the reverse pair gives the same key.
        return a.compareTo(b) <= 0 ? a + "," + b : b + "," + a;
    }
}
