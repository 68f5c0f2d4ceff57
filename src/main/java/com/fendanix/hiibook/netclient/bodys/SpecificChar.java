/*
 * Serializable holder of an email signature, keyed by its own id and by the id of the user it
 * belongs to, with plain getters and setters and no logic of its own.
 */
package com.fendanix.hiibook.netclient.bodys;

import java.io.Serializable;

/**
 * 专属字符
 */
public class SpecificChar implements Serializable {
	private static final long serialVersionUID = 1L;

	private int specificCharId; // 专属字符ID
	private int userId; // 所属用户ID
	private String emailSign; // 邮件签名

	public int getSpecificCharId() {
		return specificCharId;
	}

	public void setSpecificCharId(int specificCharId) {
		this.specificCharId = specificCharId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getEmailSign() {
		return emailSign;
	}

	public void setEmailSign(String emailSign) {
		this.emailSign = emailSign;
	}

}
