/*
 * Holds one contact's remark record (host email, target email, remark name, image key, file name,
 * description) as a Serializable entity keyed by an int xUtils id. The remark-name and description
 * getters never return null. generateQiniuUploadKey builds a fresh storage key for a remark image
 * from a local path.
 */
package com.fendanix.hiibook.entitys;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Id;
import com.fendanix.hiibook.utils.FileUtils;

import java.io.Serializable;
import java.util.UUID;

/**
 * 用户联系人备注
 */
public class ContactMark implements Serializable {
	
	public ContactMark(){
		
	}
	
	@Id
	private int id;
	private String hostEmail ;// 宿主者email
	private String toemail; // 接收人
	private String rname; //备注名称
	private String imgKey; //"imgName"
	private String filename;//"fileName"
	private String describes; //"describes"
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Replaces a null or empty description with "" and stores it back, so after the first read the
	 * field itself is non-null.
	 */
	public String getDescribes() {
		if (TextUtils.isEmpty(describes)) {
			describes="";
		}
		return describes;
	}
	public void setDescribes(String describes) {
		this.describes = describes;
	}
	
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getHostEmail() {
		return hostEmail;
	}
	public void setHostEmail(String hostEmail) {
		this.hostEmail = hostEmail;
	}
	public String getImgKey() {
		return imgKey;
	}
	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}
	/**
	 * Same rule as getDescribes: a null or empty name becomes "" and is written back to the field.
	 */
	public String getRname() {
		if (TextUtils.isEmpty(rname)) {
			rname="";
		}
		return rname;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public String getToemail() {
		return toemail;
	}
	
	public void setToemail(String toemail) {
		this.toemail = toemail;
	}
	
	/**
	 * The key is "markImg-", a random UUID, "-", then what FileUtils.getFileName returns for
	 * filePath. Because of the UUID, two calls with the same path still give different keys.
	 */
	public String generateQiniuUploadKey(String filePath) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("markImg") // 备注
				.append("-")
				.append(UUID.randomUUID())
				.append("-")
				.append(FileUtils.getFileName(filePath)); // 图片名
		return stringBuffer.toString();
	}
	
	
	
}
