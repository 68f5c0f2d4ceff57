/*
 * Serializable binding between a mail account and a numeric WINID. Through @Id, xUtils treats
 * wuserId as the primary key, and WinUserLocal reuses these fields unchanged by subclassing.
 */
package com.fendanix.hiibook.netclient.bodys;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 *WINID与邮箱绑定表
 *
 */
public class WinUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private int wuserId;
	private String email; // 邮箱账号
	private int winId; // WINID

	public int getWuserId() {
		return wuserId;
	}

	public void setWuserId(int wuserId) {
		this.wuserId = wuserId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getWinId() {
		return winId;
	}

	public void setWinId(int winId) {
		this.winId = winId;
	}

}
