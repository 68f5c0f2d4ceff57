/*
 * Mutable state for one upload. It carries the request parameters, the business object being sent,
 * a progress counter and a result message. It has no logic, so callers set and read each field
 * themselves.
 */
package com.fendanix.hiibook.netclient.res;

public class FileUpData {
	private boolean isUpload;// 是否上传
	private String addressKey; // 链接
	private String msg;
	/**
	 * Typed as Object, so callers must cast it back to whatever type they stored.
	 */
	private Object obj;// 上传参数

	private Object curObj; // 具体的上传业务数据
	/**
	 * Starts at 0 so getProgress returns a number before any progress is reported; being a boxed
	 * Long, it holds null after setProgress(null).
	 */
	private Long progress = 0l; // 当前进度

	private int fileType;// 文件类型
	/**
	 * Stays 0 unless a caller sets it.
	 */
	private int sendResType = 0;// 发送资源类型

	private String id_channel;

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

}
