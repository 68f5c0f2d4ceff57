/*
 * Pairs a mail message with its file list as received from a network request. transformFilePath
 * forwards to the file list's own transformPath and does nothing when no file list arrived, so it
 * can be called whether or not the response carried files.
 */
package com.fendanix.hiibook.model.netclient.bean;

import com.fendanix.hiibook.model.netclient.bodys.EmailFile;
import com.fendanix.hiibook.model.netclient.bodys.EmailMsg;

import java.io.Serializable;

/**
 * 邮件，文件目录对象，用来接收网络请求
 */
public class EmailMsgView implements Serializable{
 
    private static final long serialVersionUID = 1L;
 
    /**
     * 邮件
     */
    private EmailMsg emailmsg;

    /**
     * 文件
     */
    private EmailFile filelist;
    


    public EmailMsg getEmailmsg() {
        return emailmsg;
    }

    public void setEmailmsg(EmailMsg emailmsg) {
        this.emailmsg = emailmsg;
    }

    public EmailFile getFilelist() {
        return filelist;
    }

    public void setFilelist(EmailFile filelist) {
        this.filelist = filelist;
    }
    
    /**
     * 转换文件的路径
     */
    public void transformFilePath() {
        // Without this check, a response that carried no file list would throw on the call below.
        if (this.filelist != null) {
            filelist.transformPath();
        }
    }
    
}
