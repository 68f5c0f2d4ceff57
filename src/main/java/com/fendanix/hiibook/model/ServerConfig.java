package com.fendanix.hiibook.model;

public class ServerConfig {
    public int imorpop3;//接收协议 0 imap 1 pop3
    public String sername;//服务器类型
    public String imap;
    public String pop3;
    public String smtp;
    public int imapport;
    public int pop3port;
    public int smtpport;
    public int smtype;//ssl
    public int imtype;
    public int potype;
    /**
     * Unlike the other flags, authtype is an Integer, so it can be null and must be checked before
     * unboxing.
     */
    public Integer authtype;//授权码 0 不需要 1 需要
    public int issuffix;//是否需要后缀0 不需要 1 需要
    public int isdelete;//是否可删除 0 可删除 1 不可删除
    public int isdefault;//是否默认使用 0 不 1 默认
}
