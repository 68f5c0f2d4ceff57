/*
 * Session data for the signed-in user, layered on BaseUser. It holds the mail password and mail
 * configuration string, a server token and login flag, an openid and a message count. It also
 * holds an enterprise value, a receiver state and a status. mailConfigs and openid start as empty
 * strings, while token, emailPassWord and mailUuid start null, so callers must handle null for
 * those three. Unlike the other local entities here, it has no table annotation.
 */
package com.fendanix.hiibook.entitys;

import com.fendanix.hiibook.model.BaseUser;

/**
 * 用户保存登陆用户信息，所有的信息请保存在token
 *
 */

public class UserLocal extends BaseUser {

    private String emailPassWord;
    private String mailConfigs = "";
    private int msgNum = 0;
    private String token;
    /**
     * Stays false until setLoginServer is called, so a new object counts as not logged in to the
     * server.
     */
    private boolean isLoginServer = false;
    private String openid = "";
    private int isWithEmail = 1;//1是带邮箱0不带邮箱作为入口

    private int enterprise;

    /**
     * Starts at -101, which is none of the values listed on its getter, so a new object differs
     * from any state set later.
     */
    private int receiverState = -101;
    private int status;

    /**
     * 正常是1，-1显示重新登录。</br>
     * -2退出了云盘
     */
    public int getReceiverState() {
        return receiverState;
    }

    public void setReceiverState(int receiverState) {
        this.receiverState = receiverState;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    private String mailUuid;

    public String getMailUuid() {
        return mailUuid;
    }

    public void setMailUuid(String mailUuid) {
        this.mailUuid = mailUuid;
    }

    public String getEmailPassWord() {
        return emailPassWord;
    }

    public void setEmailPassWord(String emailPassWord) {
        this.emailPassWord = emailPassWord;
    }

    public String getMailConfigs() {
        return mailConfigs;
    }

    public void setMailConfigs(String mailConfigs) {
        this.mailConfigs = mailConfigs;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getIsWithEmail() {
        return isWithEmail;
    }

    public void setIsWithEmail(int isWithEmail) {
        this.isWithEmail = isWithEmail;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLoginServer() {
        return isLoginServer;
    }

    public void setLoginServer(boolean isLoginServer) {
        this.isLoginServer = isLoginServer;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(int enterprise) {
        this.enterprise = enterprise;
    }
}
