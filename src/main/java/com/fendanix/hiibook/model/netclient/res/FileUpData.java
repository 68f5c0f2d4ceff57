/*
 * Tracks one file transfer's state: an upload flag, an address key, a channel id, file type and
 * result type codes, progress, two untyped payloads and a server Message. It is Serializable, and
 * every accessor is a plain get or set with no checks.
 */
package com.fendanix.hiibook.model.netclient.res;

import android.os.Message;

import java.io.Serializable;

public class FileUpData implements Serializable {
	private String msg;
	private String addressKey;
	/**
	 * Exposed as isUpload and setUpload rather than a get-prefixed name.
	 */
	private boolean isUpload;
	private Object obj;
	private Object curObj;
	/**
	 * A boxed Long starting at 0, so setProgress(null) is accepted and getProgress then returns
	 * null.
	 */
	private Long progress = 0L;
	private String id_channel;
	private int fileType;
	/**
	 * Starts at 0 until a result type is set; fileType also defaults to 0.
	 */
	private int sendResType = 0;
	/**
	 * Unlike msg, which is a String, this holds an android.os.Message.
	 */
	private Message serVerMsg;

	public boolean isUpload() {
		return isUpload;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public String getAddressKey() {
		return addressKey;
	}

	public void setAddressKey(String addressKey) {
		this.addressKey = addressKey;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public Object getCurObj() {
		return curObj;
	}

	public void setCurObj(Object curObj) {
		this.curObj = curObj;
	}

	public Long getProgress() {
		return progress;
	}

	public void setProgress(Long progress) {
		this.progress = progress;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getSendResType() {
		return sendResType;
	}

	public void setSendResType(int sendResType) {
		this.sendResType = sendResType;
	}

	public String getId_channel() {
		return id_channel;
	}

	public void setId_channel(String id_channel) {
		this.id_channel = id_channel;
	}

	public Message getSerVerMsg() {
		return serVerMsg;
	}

	public void setSerVerMsg(Message serVerMsg) {
		this.serVerMsg = serVerMsg;
	}

}
