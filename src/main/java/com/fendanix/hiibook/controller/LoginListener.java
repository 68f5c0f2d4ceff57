/*
 * Callbacks a login flow reports through: start, progress codes, status changes, and success with
 * server configuration JSON or failure.
 */
package com.fendanix.hiibook.controller;

import com.fsck.k9.Account;

public interface LoginListener {

	void onLoginStarted(Account account, String email, String message);

	void onLoginSuccess(Account account, String email, String serverConfigJson);

	void onProgress(Account account, int code, String email, String message);

	void onStatusChanged(Object object, int callbackStatus);

	void onLoginFailed(Account account, String email, String errorMessage);

}
