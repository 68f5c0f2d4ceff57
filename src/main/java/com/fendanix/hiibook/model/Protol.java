/*
 * Holds one mail protocol's server settings as plain fields with getters and setters and no logic
 * or validation, so port stays 0 and every reference field stays null until it is set. Because it
 * is Serializable, the whole object, including the ConnectionSecurity and AuthType values and the
 * extra map, is written with it. The map only serializes if the Map instance itself is
 * serializable.
 */
package com.fendanix.hiibook.model;

import com.fsck.k9.mail.AuthType;
import com.fsck.k9.mail.ConnectionSecurity;
import java.io.Serializable;
import java.util.Map;

/**
 * 一个收发协议（SMTP、POP3 或 IMAP）的服务器设置，用来生成 K9 的 ServerSettings
 */
public class Protol implements Serializable {

    private static final long serialVersionUID = 1L;

    private String email;
    private String host;
    /**
     * Stored as given, with no range check.
     */
    private int port;
    private ConnectionSecurity sslState; // 连接加密方式
    private AuthType authType; // 认证类型
    private String userName;
    private String passWord;
    private String certificate; // 客户端证书别名
    /**
     * setExtra keeps the caller's map reference rather than a copy, so later changes to that map
     * show through getExtra.
     */
    private Map<String, String> extra; // IMAP 的额外设置

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public ConnectionSecurity getSslState() {
        return sslState;
    }

    public void setSslState(ConnectionSecurity sslState) {
        this.sslState = sslState;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
