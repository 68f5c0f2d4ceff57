/*
 * Holds a request's text content, a list of DiscoveryFile items, a list of Lable and two int
 * codes, msgType and scope, which stay 0 unless set. Both lists are stored as passed and stay null
 * until set.
 */
package com.fendanix.hiibook.model.request;

import com.fendanix.hiibook.model.DiscoveryFile;

import java.util.List;

public class DiscoverReleseRequest {
	private String content;
	private List<DiscoveryFile> fileList;
	private int msgType;
	private int scope;
	private List<Lable> labelList;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<DiscoveryFile> getFileList() {
		return fileList;
	}

	public void setFileList(List<DiscoveryFile> fileList) {
		this.fileList = fileList;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public List<Lable> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<Lable> labelList) {
		this.labelList = labelList;
	}

}
