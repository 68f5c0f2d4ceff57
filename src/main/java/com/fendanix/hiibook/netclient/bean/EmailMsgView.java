/*
 * Serializable holder for one email view: the main EmailMsg plus its EmailFile attachments.
 */
package com.fendanix.hiibook.netclient.bean;

import com.fendanix.hiibook.netclient.bodys.EmailFile;
import com.fendanix.hiibook.netclient.bodys.EmailMsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmailMsgView implements Serializable {

    private static final long serialVersionUID = 1L;
	/*邮件主体信息*/
    private EmailMsg emailmsg;
    /**
     * Starts empty, so getFilelist is non-null until setFilelist replaces the reference, possibly
     * with null.
     */
    private List<EmailFile> filelist = new ArrayList<EmailFile>();  //附件信息集合
	public EmailMsg getEmailmsg() {
		return emailmsg;
	}
	public void setEmailmsg(EmailMsg emailmsg) {
		this.emailmsg = emailmsg;
	}
	public List<EmailFile> getFilelist() {
		return filelist;
	}
	public void setFilelist(List<EmailFile> filelist) {
		this.filelist = filelist;
	}
    
}
