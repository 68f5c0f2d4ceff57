/*
 * Event announcing an account change, pairing the app's UserLocal with the mail Account and an
 * action code. The two-argument constructor leaves the action at INIT_NEW_USER (0). The
 * three-argument constructor stores any int it is given, with no check that it is one of the four
 * constants. All three fields can be changed later through setters.
 */
package com.fendanix.hiibook.events;

import com.fsck.k9.Account;
import com.fendanix.hiibook.entitys.UserLocal;

/**
 * 账号切换的事件发送
 * 
 *
 */
public class AccountChangeEvent {
	public static final int INIT_NEW_USER = 0; // 初始化新账号
	public static final int ADD_NEW_USER = 1;// 增加新用户的action
	public static final int MODIFY_CURRENT_USER = 2;// 登陆接口
	public static final int DELETE_CURRENT_USER = 3;// 删除新账号的
	private int action = INIT_NEW_USER;
	private UserLocal userLocal;
	private Account account;

	public AccountChangeEvent(UserLocal userLocal, Account account) {
		this.userLocal = userLocal;
		this.account = account;
	}

	public AccountChangeEvent(UserLocal userLocal, Account account, int action) {
		this.userLocal = userLocal;
		this.account = account;
		this.action = action;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public UserLocal getUserLocal() {
		return userLocal;
	}

	public void setUserLocal(UserLocal userLocal) {
		this.userLocal = userLocal;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

}
