/*
 * Holds one blocked mail address together with the local account that blocked it, as a
 * serializable record; the xUtils @Id on id makes that Long the primary key when the record is
 * stored as a table row.
 */
package com.fendanix.hiibook.netclient.bodys;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 拉黑的邮箱
 */
public class LaHeiEmail implements Serializable {
	private String laheiEmail; //对方的邮箱
	private String accountEmail; //本账号
	@Id
	private Long id;
	

	public String getLaheiEmail() {
		return laheiEmail;
	}

	public void setLaheiEmail(String laheiEmail) {
		this.laheiEmail = laheiEmail;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}


	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
}
